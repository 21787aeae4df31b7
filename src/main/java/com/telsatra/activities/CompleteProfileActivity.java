/*
 * Complete-profile form. onCreate fills five fields from RecipesApp. Save posts all five trimmed
 * values together with the user id, but only once the trimmed mobile number is non-empty. On a
 * code-200 reply, the server's User object is copied back into RecipesApp, and its full name and
 * image are also committed to RecipesApp.pref. FindFriendsActivity then starts with FROM_SCREEN
 * "complete_profile", and this screen finishes. A transport error shows a snackbar on the mobile
 * field.
 */
package com.telsatra.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomEditText;
import com.telsatra.widgets.CustomTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shown after sign-up, or after a sign-in whose account has no mobile number. The mobile number is
 * required; the other fields start from what RecipesApp holds. Once saved, Find Friends opens with
 * its Skip button.
 */
public class CompleteProfileActivity extends BaseActivity implements View.OnClickListener,
        VolleyRequest.ResponseListener {

    Toolbar toolbar;
    CustomTextView tvTitle;
    ImageView ivBack;
    CustomEditText etMobile, etFullname, etLocation, etWebsite, etIntroduction;
    CustomButton btnSave;
    VolleyRequest.ResponseListener responseListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_profile);
        responseListener = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        tvTitle.setText(getString(R.string.complete_profile));
        // INVISIBLE keeps the icon's space in the toolbar layout but gives no way back from this
        // screen.
        ivBack.setVisibility(View.INVISIBLE);

        etMobile = (CustomEditText) findViewById(R.id.etMobile);
        etFullname = (CustomEditText) findViewById(R.id.etFullname);
        etLocation = (CustomEditText) findViewById(R.id.etLocation);
        etWebsite = (CustomEditText) findViewById(R.id.etWebsite);
        etIntroduction = (CustomEditText) findViewById(R.id.etIntroduction);
        btnSave = (CustomButton) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        // The fields show whatever RecipesApp holds; its defaults are empty strings, so a user
        // with no stored data sees empty fields.
        RecipesApp recipesApp = RecipesApp.getInstance();
        etMobile.setText(recipesApp.getMobile());
        etFullname.setText(recipesApp.getFullname());
        etLocation.setText(recipesApp.getLocation());
        etWebsite.setText(recipesApp.getWebsite());
        etIntroduction.setText(recipesApp.getIntroduction());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                // Only the mobile field is required; the other four may be sent empty.
                if (etMobile.getText().toString().trim().isEmpty()) {
                    animateView(etMobile, getString(R.string.please_enter_mobile));
                } else {
                    saveProfile();
                }
                break;
        }
    }

    private void saveProfile() {
        String url = Constants.BASE_URL + "user/completeprofile";
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        // Called from a com.telsatra class, so getUserId returns the app's signed-in id, 0 when
        // signed out.
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("mobile", etMobile.getText().toString().trim());
        params.put("fullname", etFullname.getText().toString().trim());
        params.put("location", etLocation.getText().toString().trim());
        params.put("website", etWebsite.getText().toString().trim());
        params.put("introduction", etIntroduction.getText().toString().trim());
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
        // The key "api_complete_profile" comes back in requestCompleted; it is not checked, since
        // this screen sends one request type.
        VolleyRequest.postRequest(this, url, params, headers, responseListener, "api_complete_profile");
    }

    @Override
    public void requestStarted() {
        showProgressDialog();
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        hideProgressDialog();
        try {
            JSONObject objMain = new JSONObject(response);
            if (objMain.optInt("code") == 200) {
                // RecipesApp takes its values from the reply's User object, not from the edit
                // fields.
                JSONObject objUser = objMain.optJSONObject("User");
                RecipesApp recipesApp = RecipesApp.getInstance();
                recipesApp.setMobile(objUser.optString("mobile"));
                recipesApp.setFullname(objUser.optString("fullname"));
                recipesApp.setLocation(objUser.optString("location"));
                recipesApp.setWebsite(objUser.optString("website"));
                recipesApp.setIntroduction(objUser.optString("introduction"));
                // The image is not on this form, but it is refreshed from the reply as well.
                recipesApp.setImage(objUser.optString("image"));

                // Only full name and image go to preferences; the other fields stay in memory in
                // RecipesApp. commit() writes synchronously, before the next screen starts.
                SharedPreferences.Editor editor = RecipesApp.pref.edit();
                editor.putString(Constants.LOGIN_USER_FULLNAME, objUser.optString("fullname"));
                editor.putString(Constants.LOGIN_USER_IMAGE, objUser.optString("image"));
                editor.commit();

                Intent intent = new Intent(this, FindFriendsActivity.class);
                // FROM_SCREEN tells FindFriendsActivity that it was reached from this form.
                intent.putExtra(Constants.FROM_SCREEN, "complete_profile");
                startActivity(intent);
                // Because this screen is finished, back from Find Friends does not return to the
                // form.
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(String message, int code) {
        hideProgressDialog();
        // The screen stays open with the typed values, so Save can be pressed again.
        showSnackBar(etMobile, message);
    }
}
