/*
 * Change-password screen. validateFields trims the three entries and checks them in order,
 * stopping at the first problem with animateView on that field, so changePassword posts only when
 * all checks pass. The activity is its own click and response listener: the progress dialog shows
 * in requestStarted and is hidden in whichever of requestCompleted or requestEndedWithError
 * follows. A reply with code 200 toasts the server message and finishes; any other code, or a
 * transport error, shows a snackbar anchored to the old-password field.
 */
package com.telsatra.activities;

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
 * Old, new and confirmed password. Empty fields and a confirmation that differs are flagged
 * before anything is sent; a saved change closes the screen with the server's message.
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener,
        VolleyRequest.ResponseListener {

    Toolbar toolbar;
    CustomTextView tvTitle;
    ImageView ivBack;
    CustomEditText etOldPassword, etNewPassword, etConfirmPassword;
    CustomButton btnSubmit;
    /**
     * Points at this activity so the request can be given a listener; onCreate sets it before any
     * click can send a request.
     */
    VolleyRequest.ResponseListener responseListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation; onPause sets the matching exit pair.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_change_password);
        responseListener = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        tvTitle.setText(getString(R.string.change_password));
        ivBack.setOnClickListener(this);

        etOldPassword = (CustomEditText) findViewById(R.id.etOldPassword);
        etNewPassword = (CustomEditText) findViewById(R.id.etNewPassword);
        etConfirmPassword = (CustomEditText) findViewById(R.id.etConfirmPassword);
        btnSubmit = (CustomButton) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnSubmit:
                validateFields();
                break;
        }
    }

    private void validateFields() {
        // Because of trimming, an entry of only spaces counts as empty, and a password's leading
        // or trailing spaces are never sent.
        String strOld = etOldPassword.getText().toString().trim();
        String strNew = etNewPassword.getText().toString().trim();
        String strConfirm = etConfirmPassword.getText().toString().trim();
        if (strOld.isEmpty()) {
            animateView(etOldPassword, getString(R.string.please_enter_old_password));
        } else if (strNew.isEmpty()) {
            animateView(etNewPassword, getString(R.string.please_enter_new_password));
        } else if (strConfirm.isEmpty()) {
            animateView(etConfirmPassword, getString(R.string.please_confirm_password));
        } else if (!strNew.equals(strConfirm)) {
            animateView(etConfirmPassword, getString(R.string.passwords_do_not_match));
        } else {
            changePassword(strOld, strNew);
        }
    }

    private void changePassword(String strOld, String strNew) {
        String url = Constants.BASE_URL + "user/changepassword";
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        // This call comes from a com.telsatra class, so RecipesApp.getUserId returns the app's
        // signed-in id, 0 when signed out.
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("oldpassword", strOld);
        params.put("newpassword", strNew);
        // encrypted_data carries the same user id after Constants.encode.
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
        // The last argument is the key passed back to requestCompleted; this screen sends one kind
        // of request, so it never checks the key.
        VolleyRequest.postRequest(this, url, params, headers, responseListener, "api_change_password");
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
            // optInt gives 0 when "code" is missing or not a number, so such a reply takes the
            // snackbar branch.
            if (objMain.optInt("code") == 200) {
                showToast(objMain.optString("message"));
                finish();
            } else {
                showSnackBar(etOldPassword, objMain.optString("message"));
            }
        } catch (JSONException e) {
            // A reply that is not JSON only logs the trace; the dialog is already hidden and the
            // screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(String message, int code) {
        hideProgressDialog();
        showSnackBar(etOldPassword, message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Exit animation, set on every pause, including the one that follows finish().
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
