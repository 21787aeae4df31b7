/*
 * Previews a new moment before it is posted. The moment name and image path arrive as extras, the
 * image is decoded from that file and shown, and tapping it opens the Aviary editor. An edited
 * image's URI is turned back into a file path, and that path names the file to upload. Done sends
 * a multipart POST with the user ID, name, encoded user ID and photo, and the result comes back
 * through this activity's Volley listener methods. The toolbar back icon asks before leaving for
 * MainActivity, while the layout back button leaves without asking.
 */
package com.telsatra.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aviary.android.feather.sdk.AviaryIntent;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.utils.Constants;
import com.telsatra.utils.MultipartRequest;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomTextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AddMomentPreviewActivity extends BaseActivity implements View.OnClickListener,Response.ErrorListener,Response.Listener<String> {

    private CustomTextView tvTitle, tvMomentName;
    private ImageView ivToolbarLeftAction, ivToolbarRightAction, ivMoment;
    Toolbar toolbar;

    LinearLayout llBack;
    CustomButton btnDone;
    /**
     * Both start empty so the isEmpty checks work when no extras are passed. If any extras are
     * passed, both keys must be present, since getStringExtra returns null for a missing key.
     */
    private String strMomentName="", strImagePath="";

    /**
     * Request code that identifies the editor's result in onActivityResult.
     */
    int EDIT_IMAGE_REQUEST = 1;

    Response.ErrorListener multiPartErrorListener;
    Response.Listener<String> multiPartSuccessListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_add_moment_preview);
        // The activity itself acts as the upload's success and error listener.
        multiPartErrorListener = this;
        multiPartSuccessListener = this;
        if(getIntent().getExtras()!=null){
            strMomentName = getIntent().getStringExtra("moment_name");
            strImagePath = getIntent().getStringExtra("image_path");
        }
        setUpToolbar();
        initialize();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    private void initialize() {
        tvMomentName = (CustomTextView) findViewById(R.id.tvMoment);
        ivMoment = (ImageView) findViewById(R.id.ivMoment);
        ivMoment.setOnClickListener(this);

        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(this);

        btnDone = (CustomButton) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);

        if(!strMomentName.isEmpty()){

        }

        tvMomentName.setText(strMomentName);
        if(!strImagePath.isEmpty()){
            File imgFile = new  File(strImagePath);
            // The file is decoded only if it exists; otherwise the image view stays empty.
            if(imgFile.exists()){
                Bitmap myBitmap = BitmapFactory.decodeFile(strImagePath);
                ivMoment.setImageBitmap(myBitmap);
            }
        }
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Preview");
        ivToolbarLeftAction = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivToolbarRightAction = (ImageView) toolbar.findViewById(R.id.ivRightAction);

        ivToolbarRightAction.setVisibility(View.GONE);
        ivToolbarLeftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Yes returns to MainActivity and finishes this preview; No only closes the
                // dialog.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(AddMomentPreviewActivity.this, MainActivity.class);
                            startActivity(intent);
                                AddMomentPreviewActivity.this.finish();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(AddMomentPreviewActivity.this);
                builder.setMessage("Are you sure you want to cancel?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });
        setSupportActionBar(toolbar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMoment:
                File file = new File(strImagePath);
                Uri uri = Uri.fromFile(file);

                // The editor opens on the current image file, and its output comes back through
                // onActivityResult under EDIT_IMAGE_REQUEST.
                Intent imageEditorIntent = new AviaryIntent.Builder(this)
                        .setData(uri)
                        .build();
                startActivityForResult(imageEditorIntent, EDIT_IMAGE_REQUEST);
                break;

            case R.id.btnDone:
                postMoment();
                break;

            case R.id.llBack:
                onBackPressed();
                break;

        }
    }

    private void postMoment() {
        showProgressDialog();
        String url = Constants.BASE_URL + "recipe/addmoment";
        RequestQueue queue = VolleySetup.getRequestQueue();
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();

        // The user ID is sent twice: once as plain text and once passed through Constants.encode
        // as encrypted_data.
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("name", strMomentName);
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

        Map<String, File> byteparams = new HashMap<>();

        // Without an image path the request is sent with no photo part.
        if(!strImagePath.isEmpty()){
            File f = new File(strImagePath);
            byteparams.put("photo", f);
        }
        // The headers map is empty; the request carries the file map and text fields, and its
        // callbacks run onResponse or onErrorResponse in this activity.
        MultipartRequest request = new MultipartRequest(url, multiPartErrorListener, multiPartSuccessListener, byteparams, params, headers);
        queue.add(request);
    }

    /**
     * Finds the file path behind a content URI through the MediaStore DATA column. Any failure,
     * such as a null cursor or a missing column, falls back to the URI's own path.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String res = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        } catch (Exception e) {
            res = contentUri.getPath();
        }

        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful editor result with a data URI replaces the image and upload path; a
        // cancelled or empty result keeps the current ones.
        if (requestCode == EDIT_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri mImageUri = data.getData();
            ivMoment.setImageURI(mImageUri);
            strImagePath = getRealPathFromURI(mImageUri);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideProgressDialog();
        // The progress dialog is hidden before the error appears, so the user can try Done again.
        showSnackBar(btnDone, getString(R.string.something_went_wrong));
    }

    @Override
    public void onResponse(String response) {
        // On success the user is sent to MainActivity; this activity does not call finish here.
        hideProgressDialog();
        showToast(getString(R.string.moment_successfully_posted));
        Intent intent = new Intent(AddMomentPreviewActivity.this, MainActivity.class);
        startActivity(intent);
    }
}
