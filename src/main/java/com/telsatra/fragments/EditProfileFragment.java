/*
 * Fills the form from the profile held in RecipesApp and lets ImageUtils pick a photo, whose path
 * is kept in selectedImagePath. On save only a full name is required. Whether selectedImagePath is
 * empty decides the request: the plain form answers through the VolleyRequest callbacks, and the
 * multipart request answers through Volley's own listener and error listener. Both success paths
 * end in profileSaved, which copies the returned user into RecipesApp and the preferences and then
 * leaves through goBack, the same exit the back arrow uses.
 */
package com.telsatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.MainActivity;
import com.telsatra.utils.Constants;
import com.telsatra.utils.ImageUtils;
import com.telsatra.utils.MultipartRequest;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomEditText;
import com.telsatra.widgets.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Edits the signed-in user's name, location, website, introduction and photo. It is pushed on
 * MainActivity's tab stack or on ProfileActivity, so the host is only cast after instanceof. A new
 * photo goes as a multipart request; otherwise the fields go as a plain form.
 */
public class EditProfileFragment extends BaseFragment implements View.OnClickListener,
        VolleyRequest.ResponseListener, Response.Listener<String>, Response.ErrorListener {

    /**
     * Null when the host is not MainActivity; setUpToolbar and goBack branch on it.
     */
    MainActivity mainActivity;
    /**
     * Points to this fragment itself and is handed to VolleyRequest.postRequest for the plain
     * form.
     */
    VolleyRequest.ResponseListener responseListener;
    Toolbar toolbar;
    CustomTextView tvTitle;
    ImageView ivBack;
    CircleImageView ivUserImage;
    CustomEditText etFullname, etLocation, etWebsite, etIntroduction;
    CustomButton btnSave;
    private ImageUtils imageUtils;
    /**
     * Empty means no new photo was chosen in this fragment's life, so saveProfile sends the plain
     * form. Only onActivityResult sets it, and only with a non-empty path.
     */
    private String selectedImagePath = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked rather than cast outright because ProfileActivity can host this fragment too.
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        responseListener = this;
        // Built in onCreate, after onAttach, so the selection dialog and onActivityResult share
        // one ImageUtils; that instance holds the camera file URI that is read back later.
        imageUtils = new ImageUtils(mContext, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        setUpToolbar(view);
        initialize(view);
        return view;
    }

    private void setUpToolbar(View view) {
        // Under MainActivity the shared toolbar is hidden and this layout's own one is shown.
        if (mainActivity != null) {
            Toolbar rootToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            rootToolbar.setVisibility(View.GONE);
        }
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.edit_profile));
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
    }

    private void initialize(View view) {
        ivUserImage = (CircleImageView) view.findViewById(R.id.ivUserImage);
        etFullname = (CustomEditText) view.findViewById(R.id.etFullname);
        etLocation = (CustomEditText) view.findViewById(R.id.etLocation);
        etWebsite = (CustomEditText) view.findViewById(R.id.etWebsite);
        etIntroduction = (CustomEditText) view.findViewById(R.id.etIntroduction);
        btnSave = (CustomButton) view.findViewById(R.id.btnSave);
        ivUserImage.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        RecipesApp recipesApp = RecipesApp.getInstance();
        etFullname.setText(recipesApp.getFullname());
        etLocation.setText(recipesApp.getLocation());
        etWebsite.setText(recipesApp.getWebsite());
        etIntroduction.setText(recipesApp.getIntroduction());
        // A null or empty stored image leaves the layout's default picture in place.
        if (recipesApp.getImage() != null && !recipesApp.getImage().isEmpty()) {
            Glide.with(getActivity()).load(recipesApp.getImage()).into(ivUserImage);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                goBack();
                break;
            case R.id.ivUserImage:
                imageUtils.showPhotoSelectionDialog(mContext, false);
                break;
            case R.id.btnSave:
                // Only the full name is required; an empty location, website or introduction is
                // sent as an empty string.
                if (etFullname.getText().toString().trim().isEmpty()) {
                    animateView(etFullname, getString(R.string.please_enter_full_name));
                } else {
                    saveProfile();
                }
                break;
        }
    }

    private void goBack() {
        if (mainActivity != null) {
            // MainActivity keeps its own per-tab fragment stacks, so the pop goes through it; any
            // other host pops its fragment manager.
            mainActivity.popFragments();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Request codes of ImageUtils: 100 camera, 10 document picker, 20 gallery.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String path = null;
            // Defaults to the gallery label, which a document picker result also keeps; only the
            // camera branch switches it.
            String photoFrom = getString(R.string.photo_from_gallery);
            if (requestCode == ImageUtils.REQUEST_CAMERA) {
                // The camera writes to the file ImageUtils chose before launching, so the path
                // comes from that URI and not from data.
                Uri fileUri = imageUtils.getFileURI();
                if (fileUri != null) {
                    path = fileUri.getPath();
                }
                photoFrom = getString(R.string.photo_from_camera);
            } else if (requestCode == ImageUtils.REQUEST_DOCUMENT) {
                // The argument order differs: the document picker uses getPath(Uri, Context) and
                // the gallery uses getPath(Context, Uri), which are two different ImageUtils
                // methods.
                path = imageUtils.getPath(data.getData(), mContext);
            } else if (requestCode == ImageUtils.REQUEST_GALLERY) {
                path = imageUtils.getPath(mContext, data.getData());
            }
            // A cancelled or unresolved pick leaves any earlier selection and its preview as they
            // were.
            if (path != null && !path.isEmpty()) {
                selectedImagePath = path;
                imageUtils.previewCapturedImage(ivUserImage, mContext, selectedImagePath, photoFrom);
            }
        }
    }

    private void saveProfile() {
        String url = Constants.BASE_URL + "user/editprofile";
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("fullname", etFullname.getText().toString().trim());
        params.put("location", etLocation.getText().toString().trim());
        params.put("website", etWebsite.getText().toString().trim());
        params.put("introduction", etIntroduction.getText().toString().trim());
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
        // For example, after a gallery pick selectedImagePath holds a file path, so the same
        // params go multipart with that file as "photo"; with no pick they go as a plain POST.
        if (!selectedImagePath.isEmpty()) {
            // The dialog is shown here only for the multipart branch; the plain form's dialog
            // comes through the requestStarted callback.
            showProgressDialog();
            Map<String, File> fileParts = new HashMap<>();
            fileParts.put("photo", new File(selectedImagePath));
            // Goes on the shared VolleySetup queue; the result reaches onResponse or
            // onErrorResponse below.
            VolleySetup.getRequestQueue().add(new MultipartRequest(url, this, this, fileParts, params, headers));
        } else {
            // "api_edit_profile" is the key handed back with requestCompleted.
            VolleyRequest.postRequest(mActivity, url, params, headers, responseListener, "api_edit_profile");
        }
    }

    /**
     * Both requests answer the updated "User"; it goes to RecipesApp and the stored login.
     */
    private void profileSaved(String response) {
        try {
            JSONObject objMain = new JSONObject(response);
            // Any other code does nothing here, so the screen stays open with no message once the
            // caller has hidden the dialog.
            if (objMain.optInt("code") == 200) {
                JSONObject objUser = objMain.optJSONObject("User");
                RecipesApp recipesApp = RecipesApp.getInstance();
                recipesApp.setFullname(objUser.optString("fullname"));
                recipesApp.setLocation(objUser.optString("location"));
                recipesApp.setWebsite(objUser.optString("website"));
                recipesApp.setIntroduction(objUser.optString("introduction"));
                recipesApp.setImage(objUser.optString("image"));

                // Only the name and image are written to the stored login; location, website and
                // introduction are kept only in RecipesApp.
                SharedPreferences.Editor editor = RecipesApp.pref.edit();
                editor.putString(Constants.LOGIN_USER_FULLNAME, objUser.optString("fullname"));
                editor.putString(Constants.LOGIN_USER_IMAGE, objUser.optString("image"));
                // commit writes synchronously, before goBack leaves the screen.
                editor.commit();

                showToast(getString(R.string.profile_updated));
                goBack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestStarted() {
        showProgressDialog();
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        hideProgressDialog();
        profileSaved(response);
    }

    @Override
    public void requestEndedWithError(String message, int code) {
        hideProgressDialog();
        // The plain form shows the message VolleyRequest passes in; the multipart error below
        // shows a fixed string instead.
        showSnackBar(btnSave, message);
    }

    @Override
    public void onResponse(String response) {
        hideProgressDialog();
        profileSaved(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideProgressDialog();
        showSnackBar(btnSave, getString(R.string.something_went_wrong));
    }
}
