/*
 * Lets the user edit a recipe held by the hosting EditRecipe activity and send the changes to the
 * server. The text fields, four image slots and the ingredient and step lists are read from and
 * written back into the activity's shared recipesModel, which postRecipe later reads to build the
 * request. Categories are requested when the fragment is created and fill two parallel lists that
 * the type dialog reads by the same index. Picking or editing an image records the target slot in
 * imageFlag before the chooser or editor returns to onActivityResult, which stores the new path in
 * that slot. Done checks the fields, then sends one multipart request whose outcome comes back to
 * onResponse or onErrorResponse.
 */
package com.telsatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aviary.android.feather.sdk.AviaryIntent;
import com.bumptech.glide.Glide;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.EditRecipe;
import com.telsatra.adapter.PreviewIngredientsAdapter;
import com.telsatra.adapter.StepsRecipeAdapter;
import com.telsatra.model.CategoryModel;
import com.telsatra.model.IngredientsModel;
import com.telsatra.model.StepsModel;
import com.telsatra.parser.CategoriesParser;
import com.telsatra.utils.Constants;
import com.telsatra.utils.ImageUtils;
import com.telsatra.utils.MultipartRequest;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.widgets.CustomTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as its own listener for clicks, for the category request (VolleyRequest.ResponseListener)
 * and for the multipart upload (Volley's Response listeners), so every callback lands on this
 * instance.
 */
public class EditRecipeFragment extends BaseFragment implements View.OnClickListener, VolleyRequest.ResponseListener, Response.ErrorListener, Response.Listener<String> {


    private Context mContext;
    private View view;
    private Toolbar toolbar;
    private CustomTextView tvTitle;
    private ImageView ivToolbarLeftAction, ivToolbarRightAction;
    private EditText etRecipeName, etRecipeType, etRecipeTime, etRecipeDescription;
    private String sRecipeName = "", sRecipeType = "", sRecipeTime = "", sRecipeDescription = "";
    private boolean isRoundedCorner = false, isRoundImage = false;
    /**
     * Image slot (1 to 4) that the next picker or editor result belongs to; -1 until an image
     * button is tapped.
     */
    private int imageFlag = -1;
    /**
     * Path of the last picked or edited image; it is a field, so a result branch that does not
     * assign it leaves the earlier path in place for the shared block at the end of
     * onActivityResult.
     */
    private String selectedImagePath = "";
    private ImageUtils imageUtils;
    private File fileProfilePic;
    /**
     * Camera output URI; it is assigned only in onSaveInstanceState and onActivityCreated, and the
     * camera branch of onActivityResult reads only this field.
     */
    private Uri ImageFileUri;
    ArrayList<CategoryModel> dataCategories;
    /**
     * Passed to VolleyRequest in getCategories; it must be set before that call, which is why
     * onCreate assigns it first.
     */
    private VolleyRequest.ResponseListener responseListener;
    /**
     * Category names from the server, index-aligned with listCategoriesIds; both stay null until a
     * category response parses.
     */
    ArrayList<String> listCategories;
    /**
     * Category ids as strings, built in the same loop as listCategories so the same index gives a
     * matching name and id.
     */
    ArrayList<String> listCategoriesIds;
    private TextView tvSteps, tvIngredients;

    private RecyclerView recyclerViewForSteps, recyclerViewForIngredients;
    private RecyclerView.LayoutManager layoutManager;
    private File externalFile;
    private Uri uri;
    private Intent imageEditorIntent;
    private ImageView ivOne, ivTwo, ivThree, ivFour, ivEditImgOne, ivEditImgTwo, ivEditImgThree, ivEditImgFour, ivDeleteImgOne;
    private ImageView ivDeleteImgTwo, ivDeleteImgThree, ivDeleteImgFour;
    private int imageClickedForEditing = -1;
    /**
     * Request code for the image editor; onActivityResult tests it only after the three ImageUtils
     * codes, so if it equalled one of them that earlier branch would take the result.
     */
    private int EDIT_IMAGE_REQUEST = 2;
    private CustomTextView tvEdit;
    private String sImageOnePath = "", sImageTwoPath = "", sImageThreePath = "", sImageFourPath = "", photo_from;
    /**
     * Kept as the opposite of isStepSelected by the checkbox listener.
     */
    private boolean isIngredients = false;

    private Button btnDone;
    private CheckBox chkStepsIngredients;
    private int position;
    private PreviewIngredientsAdapter ingredientsAdapter;
    private StepsRecipeAdapter stepsRecipeAdapter;
    /**
     * Chooses which add screen the edit label opens; false until the checkbox is first checked, so
     * the ingredients screen opens by default.
     */
    boolean isStepSelected = false;

    /**
     * Set to this fragment in onCreateView and handed to the MultipartRequest in postRecipe.
     */
    Response.ErrorListener multiPartErrorListener;
    Response.Listener<String> multiPartSuccessListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede getCategories, which passes this field as the callback.
        responseListener = this;
        // onAttach has already run, so mContext is set when the request is built; the reply
        // arrives later through requestCompleted.
        getCategories();
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.layout_edit_recipe_fragment, container, false);
        // Views must be looked up before setFields fills them and before the RecyclerViews are
        // configured.
        initialize();
        setFields();
        // Works on the activity's toolbar, so the activity layout must already exist when the view
        // is created.
        setUpToolbar();
        // The listener fields are assigned here rather than in the request so postRecipe can pass
        // them straight to MultipartRequest.
        multiPartErrorListener = this;
        multiPartSuccessListener = this;
        setRecyclerViewForIngredients();
        setRecyclerViewForSteps();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setUpToolbar() {
        // The toolbar lives in the activity layout, not in this fragment's view, so it is found
        // through getActivity.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Edit recipe");
        ivToolbarLeftAction = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivToolbarRightAction = (ImageView) toolbar.findViewById(R.id.ivRightAction);
        // The right action is hidden but kept in layout, so the title does not shift.
        ivToolbarRightAction.setVisibility(View.INVISIBLE);
        ivToolbarLeftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the whole EditRecipe activity rather than popping this fragment.
                getActivity().finish();
            }
        });
    }

    private void initialize() {
        // ImageUtils shows the photo chooser and supplies the camera file URI and path helpers
        // used in onActivityResult.
        imageUtils = new ImageUtils(mContext, this);
        etRecipeName = (EditText) view.findViewById(R.id.edit_recipe_et_recipe_name);
        etRecipeType = (EditText) view.findViewById(R.id.edit_recipe_et_recipe_type);
        etRecipeTime = (EditText) view.findViewById(R.id.edit_recipe_et_recipe_time);
        etRecipeDescription = (EditText) view.findViewById(R.id.edit_recipe_et_recipe_description);
        tvSteps = (TextView) view.findViewById(R.id.edit_recipe_tvSteps);
        tvIngredients = (TextView) view.findViewById(R.id.edit_recipe_tvIngredients);
        ivFour = (ImageView) view.findViewById(R.id.edit_recipe_iv_image_four);
        ivOne = (ImageView) view.findViewById(R.id.edit_recipe_iv_image_one);
        ivTwo = (ImageView) view.findViewById(R.id.edit_recipe_iv_image_two);
        ivThree = (ImageView) view.findViewById(R.id.edit_recipe_iv_image_three);
        ivEditImgOne = (ImageView) view.findViewById(R.id.edit_recipe_iv_edit_image_one);
        ivEditImgTwo = (ImageView) view.findViewById(R.id.edit_recipe_iv_edit_image_two);
        ivEditImgThree = (ImageView) view.findViewById(R.id.edit_recipe_iv_edit_image_three);
        ivEditImgFour = (ImageView) view.findViewById(R.id.edit_recipe_iv_edit_image_four);
        ivDeleteImgOne = (ImageView) view.findViewById(R.id.edit_recipe_iv_delete_image_one);
        ivDeleteImgTwo = (ImageView) view.findViewById(R.id.edit_recipe_iv_delete_image_two);
        ivDeleteImgThree = (ImageView) view.findViewById(R.id.edit_recipe_iv_delete_image_three);
        ivDeleteImgFour = (ImageView) view.findViewById(R.id.edit_recipe_iv_delete_image_four);
        tvEdit = (CustomTextView) view.findViewById(R.id.tvEditIngSteps);
        recyclerViewForIngredients = (RecyclerView) view.findViewById(R.id.edit_recipe_recycler_for_ingredients);
        recyclerViewForSteps = (RecyclerView) view.findViewById(R.id.edit_recipe_recycler_for_steps);
        btnDone = (Button) view.findViewById(R.id.edit_recipe_btnDone);
        // Tapping the type field opens the category dialog instead of relying on typed text.
        etRecipeType.setOnClickListener(this);
        chkStepsIngredients = (CheckBox) view.findViewById(R.id.edit_recipe_switchStepsIngredients);
        // Strips the press ripple from the steps/ingredients switch; see
        // removeRippleEffectFromCheckBox.
        removeRippleEffectFromCheckBox(chkStepsIngredients);
        chkStepsIngredients.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isSteps) {
                // Checked means steps: that list is shown and the other hidden, the header colours
                // swap, and both flags flip together so tvEdit knows which add screen to open.
                if (isSteps) {
                    isStepSelected = true;
                    tvSteps.setTextColor(getResources().getColor(R.color.white));
                    tvIngredients.setTextColor(getResources().getColor(R.color.black));
                    recyclerViewForSteps.setVisibility(View.VISIBLE);
                    recyclerViewForIngredients.setVisibility(View.GONE);
                    isIngredients = false;
                } else {
                    isStepSelected = false;
                    tvIngredients.setTextColor(getResources().getColor(R.color.white));
                    tvSteps.setTextColor(getResources().getColor(R.color.black));
                    recyclerViewForIngredients.setVisibility(View.VISIBLE);
                    recyclerViewForSteps.setVisibility(View.GONE);
                    isIngredients = true;
                }
            }
        });

        ivOne.setOnClickListener(this);
        ivTwo.setOnClickListener(this);
        ivThree.setOnClickListener(this);
        ivFour.setOnClickListener(this);
        ivEditImgOne.setOnClickListener(this);
        ivEditImgTwo.setOnClickListener(this);
        ivEditImgThree.setOnClickListener(this);
        ivEditImgFour.setOnClickListener(this);
        ivDeleteImgOne.setOnClickListener(this);
        ivDeleteImgTwo.setOnClickListener(this);
        ivDeleteImgThree.setOnClickListener(this);
        ivDeleteImgFour.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        btnDone.setOnClickListener(this);


    }

    private void setFields() {
        // mContext is cast to EditRecipe throughout, so this fragment can only be hosted by that
        // activity; the fields start from the model's current values.
        etRecipeName.setText((((EditRecipe) mContext).recipesModel.getTitle()));
        etRecipeTime.setText(((EditRecipe) mContext).recipesModel.getTime());
        etRecipeDescription.setText(((EditRecipe) mContext).recipesModel.getDescription());
        etRecipeType.setText(((EditRecipe) mContext).recipesModel.getCategory());

        // An empty string marks an empty slot; a non-empty value is handed to Glide to load and
        // the slot's edit and delete icons are shown. The getter's value must not be null, since
        // isEmpty is called on it.
        if (!((EditRecipe) mContext).recipesModel.getRecipeImage1().isEmpty()) {
            Glide.with(mContext).load(((EditRecipe) mContext).recipesModel.getRecipeImage1()).into(ivOne);
            ivDeleteImgOne.setVisibility(View.VISIBLE);
            ivEditImgOne.setVisibility(View.VISIBLE);


        }

        if (!((EditRecipe) mContext).recipesModel.getRecipeImage2().isEmpty()) {
            Glide.with(mContext).load(((EditRecipe) mContext).recipesModel.getRecipeImage2()).into(ivTwo);
            ivDeleteImgTwo.setVisibility(View.VISIBLE);
            ivEditImgTwo.setVisibility(View.VISIBLE);
        }

        if (!((EditRecipe) mContext).recipesModel.getRecipeImage3().isEmpty()) {
            Glide.with(mContext).load(((EditRecipe) mContext).recipesModel.getRecipeImage3()).into(ivThree);
            ivDeleteImgThree.setVisibility(View.VISIBLE);
            ivEditImgThree.setVisibility(View.VISIBLE);
        }

        if (!((EditRecipe) mContext).recipesModel.getRecipeImage4().isEmpty()) {
            Glide.with(mContext).load(((EditRecipe) mContext).recipesModel.getRecipeImage4()).into(ivFour);
            ivDeleteImgFour.setVisibility(View.VISIBLE);
            ivEditImgFour.setVisibility(View.VISIBLE);
        }
    }

    /*
Set Recycler view for Ingredients
*/
    private void setRecyclerViewForIngredients() {
        recyclerViewForIngredients.setHasFixedSize(true);
        // Each RecyclerView needs its own layout manager, so a new one is made here even though
        // the shared field is reused.
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerViewForIngredients.setLayoutManager(layoutManager);
        // The adapter is built from the model's ingredient list; onResume refreshes it after the
        // add screens return.
        ingredientsAdapter = new PreviewIngredientsAdapter(mContext, ((EditRecipe) mContext).recipesModel.getIngredients());
        recyclerViewForIngredients.setAdapter(ingredientsAdapter);
    }

    /*
  Set Recycler view for Steps
  */
    private void setRecyclerViewForSteps() {
        recyclerViewForSteps.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerViewForSteps.setLayoutManager(layoutManager);
        // Same setup as the ingredients list, built from the model's steps.
        stepsRecipeAdapter = new StepsRecipeAdapter(mContext, ((EditRecipe) mContext).recipesModel.getSteps());
        recyclerViewForSteps.setAdapter(stepsRecipeAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment comes back to the front, such as after AddStepsFragment or
        // AddIngredientsFragment is popped, so the lists are redrawn from the model.
        notifyStepsAdapter();
        notifyIngredientsAdapter();
    }

    /**
     * Public so other code can request a redraw; the adapter is null until onCreateView has run,
     * and then the call does nothing.
     */
    public void notifyStepsAdapter() {
        if (stepsRecipeAdapter != null) {
            stepsRecipeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same null guard as notifyStepsAdapter.
     */
    public void notifyIngredientsAdapter() {
        if (ingredientsAdapter != null) {
            ingredientsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_recipe_iv_image_one: {
                // Opens the photo chooser; imageFlag is set right after, which still precedes the
                // result arriving in onActivityResult.
                imageUtils.showPhotoSelectionDialog(mContext, false);
                imageFlag = 1;
                break;
            }
            // Editing sends the slot's stored value, parsed as a Uri, to the image editor; the
            // result returns with EDIT_IMAGE_REQUEST and imageFlag routes it back to slot one.
            case R.id.edit_recipe_iv_edit_image_one: {

                imageFlag = 1;
                imageClickedForEditing = 1;
                externalFile = new File(((EditRecipe) mContext).recipesModel.getRecipeImage1());
                uri = Uri.fromFile(externalFile);
                uri = Uri.parse(((EditRecipe) mContext).recipesModel.getRecipeImage1());
                // Start ImageEditor
                imageEditorIntent = new AviaryIntent.Builder(mContext)
                        .setData(uri)
                        .build();
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(imageEditorIntent, EDIT_IMAGE_REQUEST);
                break;
            }
            case R.id.edit_recipe_iv_delete_image_one: {
                // Clearing the slot shows the placeholder and sets the model path to "", which
                // validation and postRecipe treat as an empty slot; for a slot with a server id
                // postRecipe then sends only that id.
                ivOne.setImageResource(R.drawable.ic_plus_in_rectangle);
                ((EditRecipe) mContext).recipesModel.setRecipeImage1("");
                ivEditImgOne.setVisibility(View.GONE);
                ivDeleteImgOne.setVisibility(View.GONE);
                break;
            }
            // Slots two to four repeat the same add, edit and delete steps, differing only in the
            // view and model field.
            case R.id.edit_recipe_iv_image_two: {
                imageUtils.showPhotoSelectionDialog(mContext, false);
                imageFlag = 2;
                break;
            }
            case R.id.edit_recipe_iv_edit_image_two: {
                imageFlag = 2;
                imageClickedForEditing = 2;
                externalFile = new File(((EditRecipe) mContext).recipesModel.getRecipeImage2());
                uri = Uri.fromFile(externalFile);
                uri = Uri.parse(((EditRecipe) mContext).recipesModel.getRecipeImage2());
                imageEditorIntent = new AviaryIntent.Builder(mContext)
                        .setData(uri)
                        .build();
                startActivityForResult(imageEditorIntent, EDIT_IMAGE_REQUEST);
                break;
            }
            case R.id.edit_recipe_iv_delete_image_two: {
                ivTwo.setImageResource(R.drawable.ic_plus_in_rectangle);
                ((EditRecipe) mContext).recipesModel.setRecipeImage2("");
                ivEditImgTwo.setVisibility(View.GONE);
                ivDeleteImgTwo.setVisibility(View.GONE);
                break;
            }
            case R.id.edit_recipe_iv_image_three: {
                imageUtils.showPhotoSelectionDialog(mContext, false);
                imageFlag = 3;
                break;
            }
            case R.id.edit_recipe_iv_edit_image_three: {
                imageFlag = 3;
                imageClickedForEditing = 3;
                externalFile = new File(((EditRecipe) mContext).recipesModel.getRecipeImage3());
                uri = Uri.fromFile(externalFile);
                uri = Uri.parse(((EditRecipe) mContext).recipesModel.getRecipeImage3());
                imageEditorIntent = new AviaryIntent.Builder(mContext)
                        .setData(uri)
                        .build();
                startActivityForResult(imageEditorIntent, EDIT_IMAGE_REQUEST);
                break;
            }
            case R.id.edit_recipe_iv_delete_image_three: {
                ivThree.setImageResource(R.drawable.ic_plus_in_rectangle);
                ((EditRecipe) mContext).recipesModel.setRecipeImage3("");
                ivEditImgThree.setVisibility(View.GONE);
                ivDeleteImgThree.setVisibility(View.GONE);
                break;
            }
            case R.id.edit_recipe_iv_image_four: {
                imageUtils.showPhotoSelectionDialog(mContext, false);
                imageFlag = 4;
                break;
            }
            case R.id.edit_recipe_iv_edit_image_four: {

                imageFlag = 4;
                imageClickedForEditing = 4;
                externalFile = new File(((EditRecipe) mContext).recipesModel.getRecipeImage4());
                uri = Uri.fromFile(externalFile);
                uri = Uri.parse(((EditRecipe) mContext).recipesModel.getRecipeImage4());
                imageEditorIntent = new AviaryIntent.Builder(mContext)
                        .setData(uri)
                        .build();
                startActivityForResult(imageEditorIntent, EDIT_IMAGE_REQUEST);

                break;
            }
            case R.id.edit_recipe_iv_delete_image_four: {
                ivFour.setImageResource(R.drawable.ic_plus_in_rectangle);
                ((EditRecipe) mContext).recipesModel.setRecipeImage4("");
                ivEditImgFour.setVisibility(View.GONE);
                ivDeleteImgFour.setVisibility(View.GONE);
                break;
            }
            // Opens the chooser only when categories have loaded; otherwise a toast is shown.
            case R.id.edit_recipe_et_recipe_type: {
                openCategoriesSelectionDialog();
                break;
            }

            case R.id.tvEditIngSteps:
                // Opens the add screen for whichever list the switch shows; FROM_SCREEN tells it
                // the call came from editing.
                if (isStepSelected) {
                    AddStepsFragment addStepsFragment = new AddStepsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.FROM_SCREEN, Constants.EDIT_RECIPE);
                    addStepsFragment.setArguments(bundle);
                    ((EditRecipe) mContext).pushFragment(addStepsFragment, true);
                } else {
                    AddIngredientsFragment addIngredientsFragment = new AddIngredientsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.FROM_SCREEN, Constants.EDIT_RECIPE);
                    addIngredientsFragment.setArguments(bundle);
                    ((EditRecipe) mContext).pushFragment(addIngredientsFragment, true);

                }
                break;
            case R.id.edit_recipe_btnDone: {
                // Reads the fields and runs validation, which posts only if every check passes.
                fetchString();
                break;
            }
            default:
                break;
        }
    }

    public void openCategoriesSelectionDialog() {
        // listCategories is null until the category response parses and stays null if that request
        // fails, in both cases giving the toast.
        if (listCategories != null && listCategories.size() > 0) {
            // Item 0 starts selected and the item listener is null, so the choice is read only
            // when OK is pressed.
            new AlertDialog.Builder(mContext).setSingleChoiceItems(listCategories.toArray(new String[0]), 0, null)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // getCheckedItemPosition indexes both parallel lists; e.g. picking the
                            // third name sets category and categoryId from index 2 of each.
                            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            ((EditRecipe) mContext).recipesModel.setCategory(listCategories.get(selectedPosition));
                            ((EditRecipe) mContext).recipesModel.setCategoryId(listCategoriesIds.get(selectedPosition));
                            etRecipeType.setText(listCategories.get(selectedPosition));
                        }
                    }).show();
        } else {
            showToast("No categories");
        }
    }

    public void getCategories() {
        // Posts userid and encrypted_data; the reply is matched in requestCompleted by the key
        // passed as the last argument.
        String url = Constants.BASE_URL + "recipe/category";
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
        VolleyRequest.postRequest(mContext, url, params, headers, responseListener, "api_get_recipe_categories");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output URI across recreation so a camera result delivered to a new
        // instance can still be resolved.
        ImageFileUri = imageUtils.getFileURI();
        Log.d("File URI-->", "" + ImageFileUri);
        outState.putParcelable("file_uri", ImageFileUri);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the URI saved in onSaveInstanceState before any activity result is
            // delivered.
            ImageFileUri = savedInstanceState.getParcelable("file_uri");
        }
    }

    /**
     * Asks MediaStore for the file path in the DATA column of the given content URI.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            // Any failure (no cursor, no such column, empty cursor) falls back to the URI's own
            // path, e.g. a file URI yields its path part unchanged.
            path = contentUri.getPath();
        }
        return path;
    }

    private void fetchString() {
        // Name, type and time are trimmed, but the description is not, so a description of only
        // spaces passes the empty check.
        sRecipeName = etRecipeName.getText().toString().trim();
        sRecipeType = etRecipeType.getText().toString().trim();
        sRecipeTime = etRecipeTime.getText().toString().trim();
        sRecipeDescription = etRecipeDescription.getText().toString();
        validation();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one field shows an error
     * at a time.
     */
    private void validation() {
        if (sRecipeName.isEmpty()) {
            etRecipeName.setError(getString(R.string.please_enter_recipe_name));
        } else if (sRecipeTime.isEmpty()) {
            etRecipeTime.setError(getString(R.string.please_enter_reciep_time));
        } else if (sRecipeType.isEmpty()) {
            etRecipeType.setError(getString(R.string.please_enter_recipe_type));
        } else if (sRecipeDescription.isEmpty()) {
            etRecipeDescription.setError(getString(R.string.please_enter_recipe_description));
        } else if (((EditRecipe) mContext).recipesModel.getRecipeImage1().isEmpty() && ((EditRecipe) mContext).recipesModel.getRecipeImage2().isEmpty() && ((EditRecipe) mContext).recipesModel.getRecipeImage3().isEmpty() && ((EditRecipe) mContext).recipesModel.getRecipeImage4().isEmpty()) {
            showToast("Please upload at least one image");
        } else {
            postRecipe();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely, leaving the slot as it was.
        if (resultCode == Activity.RESULT_OK) {
            // Request codes used by ImageUtils: camera
            if (requestCode == ImageUtils.REQUEST_CAMERA) {
                // Uses the URI restored from saved state; without it the camera branch leaves
                // selectedImagePath untouched.
                if (ImageFileUri != null && !ImageFileUri.equals("")) {
                    photo_from = getResources().getString(R.string.photo_from_camera);
                    selectedImagePath = ImageFileUri.getPath();
                }
            } else if (requestCode == ImageUtils.REQUEST_DOCUMENT) {
                // document picker

                Uri selectedImageUri = data.getData();
                // The document and gallery cases call two different getPath overloads of
                // ImageUtils, with the arguments in opposite order.
                selectedImagePath = imageUtils.getPath(selectedImageUri, mContext);
                photo_from = getResources().getString(R.string.photo_from_gallery);

            } else if (requestCode == ImageUtils.REQUEST_GALLERY) {
                // gallery

                Uri selectedImageUri = data.getData();
                selectedImagePath = imageUtils.getPath(mContext, selectedImageUri);
                photo_from = getResources().getString(R.string.photo_from_gallery);

            } else if (requestCode == EDIT_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                // The edited image is shown at once and its resolved path stored in the model slot
                // chosen by imageFlag; the shared block below then runs for the same path.
                Uri mImageUri = data.getData();
                switch (imageFlag) {

                    case 1:
                        ivOne.setImageURI(mImageUri);
                        selectedImagePath = getRealPathFromURI(mImageUri);
                        ((EditRecipe) mContext).recipesModel.setRecipeImage1(selectedImagePath);
                        break;

                    case 2:
                        ivTwo.setImageURI(mImageUri);
                        selectedImagePath = getRealPathFromURI(mImageUri);
                        ((EditRecipe) mContext).recipesModel.setRecipeImage2(selectedImagePath);
                        break;

                    case 3:
                        ivThree.setImageURI(mImageUri);
                        selectedImagePath = getRealPathFromURI(mImageUri);
                        ((EditRecipe) mContext).recipesModel.setRecipeImage3(selectedImagePath);
                        break;

                    case 4:
                        ivFour.setImageURI(mImageUri);
                        selectedImagePath = getRealPathFromURI(mImageUri);
                        ((EditRecipe) mContext).recipesModel.setRecipeImage4(selectedImagePath);
                        break;

                    default:
                        break;

                }
            }

            // Shared by all branches: a non-empty path is previewed in the slot named by
            // imageFlag, stored in the model and gets edit and delete icons.
            if (selectedImagePath != null && selectedImagePath.length() != 0) {
                Log.d("ImagePath - > ", selectedImagePath);
                fileProfilePic = new File(selectedImagePath);
                if (imageFlag == 1) {
                    imageUtils.previewCapturedImage(ivOne, mContext, selectedImagePath, photo_from);
                    ((EditRecipe) mContext).recipesModel.setRecipeImage1(selectedImagePath);
                    ivDeleteImgOne.setVisibility(View.VISIBLE);
                    ivEditImgOne.setVisibility(View.VISIBLE);
                } else if (imageFlag == 2) {
                    imageUtils.previewCapturedImage(ivTwo, mContext, selectedImagePath, photo_from);
                    ((EditRecipe) mContext).recipesModel.setRecipeImage2(selectedImagePath);
                    ivDeleteImgTwo.setVisibility(View.VISIBLE);
                    ivEditImgTwo.setVisibility(View.VISIBLE);
                } else if (imageFlag == 3) {
                    imageUtils.previewCapturedImage(ivThree, mContext, selectedImagePath, photo_from);
                    ((EditRecipe) mContext).recipesModel.setRecipeImage3(selectedImagePath);
                    ivDeleteImgThree.setVisibility(View.VISIBLE);
                    ivEditImgThree.setVisibility(View.VISIBLE);
                } else {
                    imageUtils.previewCapturedImage(ivFour, mContext, selectedImagePath, photo_from);
                    ((EditRecipe) mContext).recipesModel.setRecipeImage4(selectedImagePath);
                    ivDeleteImgFour.setVisibility(View.VISIBLE);
                    ivEditImgFour.setVisibility(View.VISIBLE);
                }

            }

        }
    }

    /**
     * On Lollipop and later a CheckBox background may be a RippleDrawable; it is replaced by its
     * layer with id 0, which is null if no layer has that id and so leaves no background.
     */
    private void removeRippleEffectFromCheckBox(CheckBox checkBox) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = checkBox.getBackground();
            if (drawable instanceof RippleDrawable) {
                Drawable layerDrawable = ((RippleDrawable) drawable).findDrawableByLayerId(0);
                checkBox.setBackground(layerDrawable);
            }
        }
    }

    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        // Only the category request is handled; other keys are ignored.
        if (key.equals("api_get_recipe_categories")) {
            if (response != null) {
                // If parseData throws, the lists are never rebuilt and keep their earlier value,
                // null on the first call.
                CategoriesParser parser = new CategoriesParser(response);
                try {
                    dataCategories = parser.parseData();
                    listCategories = new ArrayList<String>();
                    listCategoriesIds = new ArrayList<String>();
                    // Names and ids are appended in one pass so the lists stay index-aligned for
                    // the dialog.
                    for (int i = 0; i < dataCategories.size(); i++) {
                        listCategories.add(dataCategories.get(i).getName());
                        listCategoriesIds.add(String.valueOf(dataCategories.get(i).getId()));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void requestEndedWithError(String message, int code) {

    }

    private void postRecipe() {
        showProgressDialog();
        // The edit is sent as a multipart POST: text fields go in params, new image files in
        // byteparams.
        String url = Constants.BASE_URL + "recipe/editrecipe";
        RequestQueue queue = VolleySetup.getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
        // Recipe id and category id come from the model, which the category dialog updates; the
        // text values come from fetchString.
        params.put("recipeid", ((EditRecipe) mContext).recipesModel.getId());
        params.put("name", sRecipeName);
        params.put("categoryid", ((EditRecipe) mContext).recipesModel.getCategoryId());


        params.put("description", sRecipeDescription);
        params.put("location", ((EditRecipe) mContext).recipesModel.getRecipeLocation());
        params.put("preparetime", sRecipeTime);
        // Each ingredient becomes an object with name, quantity and a fixed unit "grm"; the array
        // is sent as one JSON string.
        JSONArray arrIng = new JSONArray();
        for (int i = 0; i < ((EditRecipe) mContext).recipesModel.getIngredients().size(); i++) {
            IngredientsModel model = ((EditRecipe) mContext).recipesModel.getIngredients().get(i);
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", model.getName());
                obj.put("quantity", model.getQuantity());
                obj.put("unit", "grm");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arrIng.put(obj);
        }

        // Steps are sent as objects with the step text as description and the number as a string,
        // e.g. step 3 gives "number":"3".
        JSONArray arrSteps = new JSONArray();
        for (int i = 0; i < ((EditRecipe) mContext).recipesModel.getSteps().size(); i++) {
            StepsModel model = ((EditRecipe) mContext).recipesModel.getSteps().get(i);
            JSONObject obj = new JSONObject();
            try {
                obj.put("description", model.getStep());
                obj.put("number", String.valueOf(model.getNumber()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arrSteps.put(obj);
        }


        params.put("ingredients", arrIng.toString());
        params.put("steps", arrSteps.toString());
        // Maps form field names to image files to upload.
        Map<String, File> byteparams = new HashMap<String, File>();

        // For a slot with a server id: an empty path sends only photo1_id, a value containing
        // "http" sends nothing, and any other value sends the file as photo1 along with photo1_id.
        // E.g. id 7 with path "" gives photo1_id=7 alone.
        if (((EditRecipe) mContext).recipesModel.getImage1Id() != -1) {
            if (((EditRecipe) mContext).recipesModel.getRecipeImage1().isEmpty()) {
                params.put("photo1_id", String.valueOf(((EditRecipe) mContext).recipesModel.getImage1Id()));
            } else {
                if (!((EditRecipe) mContext).recipesModel.getRecipeImage1().contains("http")) {
                    File f = new File(((EditRecipe) mContext).recipesModel.getRecipeImage1());
                    byteparams.put("photo1", f);
                    params.put("photo1_id", String.valueOf(((EditRecipe) mContext).recipesModel.getImage1Id()));
                }

            }
        } else {
            // A slot without a server id sends only its file, and only when a path is set.
            if (!((EditRecipe) mContext).recipesModel.getRecipeImage1().isEmpty()) {
                File f = new File(((EditRecipe) mContext).recipesModel.getRecipeImage1());
                byteparams.put("photo1", f);
            }
        }

        // Slot two follows the same rules as slot one.
        if (((EditRecipe) mContext).recipesModel.getImage2Id() != -1) {
            if (((EditRecipe) mContext).recipesModel.getRecipeImage2().isEmpty()) {
                params.put("photo2_id", String.valueOf(((EditRecipe) mContext).recipesModel.getImage2Id()));
            } else {
                if (!((EditRecipe) mContext).recipesModel.getRecipeImage2().contains("http")) {
                    File f = new File(((EditRecipe) mContext).recipesModel.getRecipeImage2());
                    byteparams.put("photo2", f);
                    params.put("photo2_id", String.valueOf(((EditRecipe) mContext).recipesModel.getImage2Id()));
                }

            }
        } else {
            if (!((EditRecipe) mContext).recipesModel.getRecipeImage2().isEmpty()) {
                File f = new File(((EditRecipe) mContext).recipesModel.getRecipeImage2());
                byteparams.put("photo2", f);
            }
        }

        // Slot three follows the same rules as slot one.
        if (((EditRecipe) mContext).recipesModel.getImage3Id() != -1) {
            if (((EditRecipe) mContext).recipesModel.getRecipeImage3().isEmpty()) {
                params.put("photo3_id", String.valueOf(((EditRecipe) mContext).recipesModel.getImage3Id()));
            } else {
                if (!((EditRecipe) mContext).recipesModel.getRecipeImage3().contains("http")) {
                    File f = new File(((EditRecipe) mContext).recipesModel.getRecipeImage3());
                    byteparams.put("photo3", f);
                    params.put("photo3_id", String.valueOf(((EditRecipe) mContext).recipesModel.getImage3Id()));
                }

            }
        } else {
            if (!((EditRecipe) mContext).recipesModel.getRecipeImage3().isEmpty()) {
                File f = new File(((EditRecipe) mContext).recipesModel.getRecipeImage3());
                byteparams.put("photo3", f);
            }
        }

        // Slot four follows the same rules as the first three.
        if (((EditRecipe) mContext).recipesModel.getImage4Id() != -1) {
            if (((EditRecipe) mContext).recipesModel.getRecipeImage4().isEmpty()) {
                params.put("photo4_id", String.valueOf(((EditRecipe) mContext).recipesModel.getImage4Id()));
            } else {
                if (!((EditRecipe) mContext).recipesModel.getRecipeImage4().contains("http")) {
                    File f = new File(((EditRecipe) mContext).recipesModel.getRecipeImage4());
                    byteparams.put("photo4", f);
                    params.put("photo4_id", String.valueOf(((EditRecipe) mContext).recipesModel.getImage4Id()));
                }

            }
        } else {
            if (!((EditRecipe) mContext).recipesModel.getRecipeImage4().isEmpty()) {
                File f = new File(((EditRecipe) mContext).recipesModel.getRecipeImage4());
                byteparams.put("photo4", f);
            }
        }


        showProgressDialog();
        // Added to the shared Volley queue; Volley calls onResponse or onErrorResponse through the
        // listener fields set in onCreateView.
        MultipartRequest request = new MultipartRequest(url, multiPartErrorListener, multiPartSuccessListener, byteparams, params, headers);
        queue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hides the progress dialog shown by postRecipe before telling the user.
        hideProgressDialog();
        Toast.makeText(mActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(String response) {
        // Any response counts as success; the body is not read.
        hideProgressDialog();
        showSuccessDialog(getString(R.string.recipe_successfully_posted));
    }

    public void showSuccessDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Confirming the message closes the EditRecipe activity.
                getActivity().finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
