/*
 * Forgot-password screen. Submit trims the address, then checks that it is non-empty and that
 * isValidEmail accepts it; only after both checks does it post to user/forgotpassword. The request
 * carries no user id, and encrypted_data is built from "0" rather than from RecipesApp. The
 * activity listens to its own request: it shows the progress dialog while the request runs and
 * hides it on either outcome.
 */
package com.telsatra.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.telsatra.R;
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
 * Asks the server to send a new password to an e-mail address. A known address closes the screen
 * with the server's message; an unknown one shows the message in a snackbar.
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener,
        VolleyRequest.ResponseListener {

    Toolbar toolbar;
    CustomTextView tvTitle;
    ImageView ivBack;
    CustomEditText etEmail;
    CustomButton btnSubmit;
    VolleyRequest.ResponseListener responseListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation; onPause sets the matching exit pair.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_forgot_password);
        responseListener = this;
        setUpToolbar();
        etEmail = (CustomEditText) findViewById(R.id.etEmail);
        btnSubmit = (CustomButton) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        tvTitle.setText(getString(R.string.forgot_password));
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnSubmit:
                // Trimmed first, so an address typed with a trailing space still passes the checks
                // and is sent without it.
                String strEmail = etEmail.getText().toString().trim();
                if (strEmail.isEmpty()) {
                    animateView(etEmail, getString(R.string.please_enter_email));
                } else if (!isValidEmail(strEmail)) {
                    animateView(etEmail, getString(R.string.please_enter_valid_email));
                } else {
                    forgotPassword(strEmail);
                }
                break;
        }
    }

    private void forgotPassword(String strEmail) {
        String url = Constants.BASE_URL + "user/forgotpassword";
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        params.put("email", strEmail);
        // Constants.encode is given "0" here instead of a user id.
        params.put("encrypted_data", Constants.encode("0"));
        // This screen sends one request type, so requestCompleted ignores the key.
        VolleyRequest.postRequest(this, url, params, headers, responseListener, "api_forgot_password");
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
            // A missing or non-numeric "code" reads as 0 through optInt and takes the snackbar
            // branch.
            if (objMain.optInt("code") == 200) {
                showToast(objMain.optString("message"));
                finish();
            } else {
                showSnackBar(etEmail, objMain.optString("message"));
            }
        } catch (JSONException e) {
            // A reply that is not JSON only logs the trace; the screen stays open with the address
            // still typed.
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(String message, int code) {
        hideProgressDialog();
        // The error text from VolleyRequest is shown under the email field, and the user can
        // submit again.
        showSnackBar(etEmail, message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Exit animation, set on every pause, including the one that follows finish().
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
