/*
 * Checks the three fields in a fixed order and posts them, together with the device type and id,
 * through VolleyRequest. The trimmed values are kept in fields between validateFields and signUp.
 * Results come back through the ResponseListener callbacks on this fragment: a 200 stores the user
 * and moves on, and an error shows the server's message.
 */
package com.telsatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
 * the new user is stored as SignInFragment stores a user, then CompleteProfileActivity opens and
 * the host closes.
 */
public class SignUpFragment extends BaseFragment implements View.OnClickListener, VolleyRequest.ResponseListener {

    VolleyRequest.ResponseListener responseListener;

    /**
     * The host activity taken in onAttach; signUp passes it to the request and requestCompleted
     * uses it to build the intent.
     */
    private Activity activity;

    private CustomEditText etUsername;
    private CustomEditText etEmail;
    private CustomEditText etPassword;
    private CustomButton btnSignUp;
    private ScrollView scrollView;

    /**
     * Hold the trimmed input from the last validateFields call; signUp reads them.
     */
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
        // The password is trimmed too, so " secret " is sent as "secret".
        strPassword = etPassword.getText().toString().trim();

        // The checks run in the order username, email present, email format, password, and stop at
        // the first failure.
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
        // Encodes "0" where the signed-in screens encode the user id.
        params.put("encrypted_data", Constants.encode("0"));
        params.put(Constants.KEY_DEVICE_TYPE, Constants.ANDROID);
        params.put(Constants.KEY_DEVICE_ID, RecipesApp.getInstance().getDeviceID());
        // "api_sign_up" is the key handed back with requestCompleted.
        VolleyRequest.postRequest(activity, url, params, headers, responseListener, "api_sign_up");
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
            // Any other code only hides the dialog, leaving the form as it was.
            if (objMain.optInt("code") == 200) {
                // Stored as a normal sign-in is.
                SignInFragment.storeUser(objMain.optJSONObject("User"));

                Intent intent = new Intent(activity, CompleteProfileActivity.class);
                startActivity(intent);
                // Finishing the host stops Back from returning to the sign-up screen.
                getActivity().finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(String message, int code) {
        hideProgressDialog();
        // The snackbar is anchored on the username field whichever field the server rejected.
        showSnackBar(etUsername, message);
    }
}
