package com.telsatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.CompleteProfileActivity;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sign-up screen, page 0 of SignInSignUpActivity and the mirror of SignInFragment. On code 200
 * the new user is stored the same way, then CompleteProfileActivity opens and the host closes.
 */
public class SignUpFragment extends BaseFragment implements View.OnClickListener, VolleyRequest.ResponseListener {

    VolleyRequest.ResponseListener responseListener;

    private Activity activity;

    private CustomEditText etUsername;
    private CustomEditText etEmail;
    private CustomEditText etPassword;
    private CustomButton btnSignUp;
    private ScrollView scrollView;

    private String strUsername = "";
    private String strEmail = "";
    private String strPassword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        responseListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        initialize(view);
        return view;
    }

    public void initialize(View view) {
        etUsername = (CustomEditText) view.findViewById(R.id.etUsername);
        etEmail = (CustomEditText) view.findViewById(R.id.etEmail);
        etPassword = (CustomEditText) view.findViewById(R.id.etPassword);
        btnSignUp = (CustomButton) view.findViewById(R.id.btnSignUp);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        btnSignUp.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSignUp:
                validateFields();
                break;
        }
    }

    /**
     * Only the first wrong field gets a message.
     */
    private void validateFields() {
        strUsername = etUsername.getText().toString().trim();
        strEmail = etEmail.getText().toString().trim();
        strPassword = etPassword.getText().toString().trim();

        if (strUsername.isEmpty()) {
            animateView(etUsername, getString(R.string.please_enter_username));
        } else if (strEmail.isEmpty()) {
            animateView(etEmail, getString(R.string.please_enter_email));
        } else if (!isValidEmail(strEmail)) {
            animateView(etEmail, getString(R.string.please_enter_valid_email));
        } else if (strPassword.isEmpty()) {
            animateView(etPassword, getString(R.string.please_enter_password));
        } else {
            signUp();
        }
    }

    private void signUp() {
        String url = Constants.BASE_URL + "user/signup";
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        params.put("username", strUsername);
        params.put("email", strEmail);
        params.put("password", strPassword);
        params.put("encrypted_data", Constants.encode("0"));
        params.put(Constants.KEY_DEVICE_TYPE, Constants.ANDROID);
        params.put(Constants.KEY_DEVICE_ID, RecipesApp.getInstance().getDeviceID());
        VolleyRequest.postRequest(activity, url, params, headers, responseListener, "api_sign_up");
    }

    @Override
    public void requestStarted() {
        showProgressDialog();
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        hideProgressDialog();
        SharedPreferences.Editor editor = RecipesApp.pref.edit();
        try {
            JSONObject objMain = new JSONObject(response);
            if (objMain.optInt("code") == 200) {
                RecipesApp recipesApp = RecipesApp.getInstance();
                JSONObject objUser = objMain.optJSONObject("User");
                recipesApp.setOtherUserId(String.valueOf(objUser.optInt("userid")));
                recipesApp.setUserId(objUser.optInt("userid"));
                recipesApp.setUserName(objUser.optString("username"));
                recipesApp.setEmail(objUser.optString("email"));
                recipesApp.setFullname(objUser.optString("fullname"));
                recipesApp.setMobile(objUser.optString("mobile"));
                recipesApp.setWebsite(objUser.optString("website"));
                recipesApp.setLocation(objUser.optString("location"));
                recipesApp.setIntroduction(objUser.optString("introduction"));
                recipesApp.setNotification(objUser.optString("notification"));
                recipesApp.setImage(objUser.optString("image"));
                recipesApp.setVibration(objUser.optString("vibration"));
                recipesApp.setIsPrivacy(objUser.optString("is_privacy"));

                recipesApp.setLoginWith(Constants.LOGIN_NORMAL);

                editor.putString(Constants.LOGIN_WITH, Constants.LOGIN_NORMAL);
                editor.putString(Constants.LOGIN_USER_ID, String.valueOf(objUser.optInt("userid")));
                editor.putString(Constants.LOGIN_USER_EMAIL, objUser.optString("email"));
                editor.putString(Constants.LOGIN_USER_FULLNAME, objUser.optString("fullname"));
                editor.putString(Constants.LOGIN_USER_IMAGE, objUser.optString("image"));
                editor.putString(Constants.LOGIN_USERNAME, objUser.optString("username"));
                editor.putString(Constants.LOGIN_USER_VIBRATION, objUser.optString("vibration"));
                editor.putString(Constants.LOGIN_USER_NOTIFICATION, objUser.optString("notification"));
                editor.commit();

                Intent intent = new Intent(activity, CompleteProfileActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(String message, int code) {
        hideProgressDialog();
        showSnackBar(etUsername, message);
    }
}
