package com.telsatra.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telsatra.R;
import com.telsatra.activities.AddMomentPreviewActivity;
import com.telsatra.activities.AddRecipeDetailsActivity;
import com.telsatra.activities.BaseActivity;
import com.telsatra.utils.Constants;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Takes the photos of a new post with the device camera, or picks them from the gallery. A recipe
 * takes up to four photos and then opens AddRecipeDetailsActivity; a moment ("moment_name" extra)
 * takes one photo and then opens AddMomentPreviewActivity. Photos are kept as local file paths.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {

    /**
     * "y" while the recipe being added is a contest entry, otherwise "n". Set from the "is_contest"
     * extra each time this screen opens; the add-recipe steps reset it to "n".
     */
    public static String isForContest = "n";
    /**
     * The contest that the entry goes to. RecipePreviewFragment sends it when isForContest is "y".
     */
    public static String contestId = "";

    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_GALLERY = 20;
    private static final int MAX_RECIPE_PHOTOS = 4;

    Toolbar toolbar;
    private CustomTextView tvTitle;
    private ImageView ivToolbarLeftAction;
    private ImageView[] ivPhotos;
    CustomButton btnCamera, btnGallery, btnDone;

    private String strRecipeName = "";
    /**
     * Null when the photos are for a recipe.
     */
    private String strMomentName;
    private ArrayList<String> listPhotos = new ArrayList<>();
    /**
     * The file the camera app writes the photo into.
     */
    private File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        strMomentName = getIntent().getStringExtra("moment_name");
        if (getIntent().getStringExtra("recipe_name") != null) {
            strRecipeName = getIntent().getStringExtra("recipe_name");
        }
        // The flag comes as the String "y", not as a boolean.
        isForContest = "y".equals(getIntent().getStringExtra("is_contest")) ? "y" : "n";
        if (isForContest.equals("y")) {
            contestId = getIntent().getStringExtra("contest_id");
        }
        setUpToolbar();
        initialize();
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(strMomentName != null ? "Moment photo" : "Recipe photos");
        ivToolbarLeftAction = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivToolbarLeftAction.setOnClickListener(this);
        setSupportActionBar(toolbar);
    }

    private void initialize() {
        ivPhotos = new ImageView[]{(ImageView) findViewById(R.id.ivPhoto1), (ImageView) findViewById(R.id.ivPhoto2),
                (ImageView) findViewById(R.id.ivPhoto3), (ImageView) findViewById(R.id.ivPhoto4)};
        btnCamera = (CustomButton) findViewById(R.id.btnCamera);
        btnGallery = (CustomButton) findViewById(R.id.btnGallery);
        btnDone = (CustomButton) findViewById(R.id.btnDone);
        btnCamera.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        // A moment has one photo and moves on as soon as it is taken.
        if (strMomentName != null) {
            btnDone.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.btnCamera: {
                File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                captureFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                startActivityForResult(intent, REQUEST_CAMERA);
                break;
            }
            case R.id.btnGallery: {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_GALLERY);
                break;
            }
            case R.id.btnDone:
                openRecipeDetails();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            addPhoto(captureFile.getAbsolutePath());
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            addPhoto(copyToFile(data.getData()));
        }
    }

    /**
     * Copies a picked picture into this app's files, so that later steps can upload it by path.
     */
    private String copyToFile(Uri uri) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            showToast(getString(R.string.something_went_wrong));
            return null;
        }
        return file.getAbsolutePath();
    }

    private void addPhoto(String path) {
        if (path == null) {
            return;
        }
        if (strMomentName != null) {
            Intent intent = new Intent(this, AddMomentPreviewActivity.class);
            intent.putExtra("moment_name", strMomentName);
            intent.putExtra("image_path", path);
            startActivity(intent);
            finish();
            return;
        }
        Glide.with(this).load(path).into(ivPhotos[listPhotos.size()]);
        listPhotos.add(path);
        if (listPhotos.size() == MAX_RECIPE_PHOTOS) {
            openRecipeDetails();
        }
    }

    /**
     * AddRecipeDetailsActivity reads all four image extras, so unused slots go as empty strings.
     */
    private void openRecipeDetails() {
        String[] keys = {Constants.IMAGE_1_PATH, Constants.IMAGE_2_PATH, Constants.IMAGE_3_PATH, Constants.IMAGE_4_PATH};
        Intent intent = new Intent(this, AddRecipeDetailsActivity.class);
        for (int i = 0; i < keys.length; i++) {
            intent.putExtra(keys[i], i < listPhotos.size() ? listPhotos.get(i) : "");
        }
        intent.putExtra("recipe_name", strRecipeName);
        startActivity(intent);
        finish();
    }
}
