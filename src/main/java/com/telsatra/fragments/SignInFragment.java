/*
 * Signs a user in with a username and password, and sends a "forgot password" tap to
 * ForgotPasswordActivity. The sign-in button trims and checks both fields, then signIn posts them
 * through VolleyRequest with this fragment as the listener. On a response with code 200, storeUser
 * copies the user into RecipesApp and the preferences. The fragment then opens MainActivity when
 * the stored mobile is non-empty, or CompleteProfileActivity when it is empty, and finishes the
 * host activity. onAttach must run before a request is sent, because it supplies the activity used
 * as the request context and intent source, and onCreate must run first to set the listener.
 */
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
import com.telsatra.activities.ForgotPasswordActivity;
import com.telsatra.activities.MainActivity;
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

public class SignInFragment extends BaseFragment implements View.OnClickListener, VolleyRequest.ResponseListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    /**
     * Set to this fragment in onCreate and handed to VolleyRequest, so requestStarted,
     * requestCompleted and requestEndedWithError are called back here.
     */
    VolleyRequest.ResponseListener responseListener;

    /**
     * Captured in onAttach; signIn passes it as the request context and requestCompleted uses it
     * to build the next screen's intent.
     */
    private Activity activity;

    private CustomEditText etUsername;
    private CustomEditText etPassword;
    private CustomButton btnEnter;
    private CustomTextView tvForgotPass;
    private ScrollView scrollView;

    /**
     * Hold the trimmed field values from the last validateFields call; signIn reads these fields
     * rather than the views, so it is only called after validation fills them.
     */
    private String strUsername = "";
    private String strPassword = "";

    /**
     * Arguments go into the fragment's Bundle, so onCreate can read them back after the system
     * recreates the fragment.
     */
    public static SignInFragment newInstance(String param1, String param2) {
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        responseListener = this;
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        initialize(view);
        return view;
    }

    /**
     * Binds the inflated layout's views and routes both the enter button and the forgot-password
     * text to onClick.
     */
    public void initialize(View view) {
        etUsername = (CustomEditText) view.findViewById(R.id.etUsername);
        etPassword = (CustomEditText) view.findViewById(R.id.etPassword);
        tvForgotPass = (CustomTextView) view.findViewById(R.id.tvForgotPassword);
        btnEnter = (CustomButton) view.findViewById(R.id.btnEnter);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        btnEnter.setOnClickListener(this);
        tvForgotPass.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Only the two registered ids are handled; a click from any other view does nothing.
        switch (view.getId()) {
            case R.id.btnEnter: {
                validateFields();
                break;
            }
            case R.id.tvForgotPassword: {
                view.startAnimation(animScaleDown);
                Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
                getActivity().startActivity(intent);
                break;
            }
        }

    }

    /**
     * Checks username before password and flags only the first empty one. For example, if both are
     * blank, only the username message appears. Because of the trim, a field of spaces counts as
     * empty, and the password is sent trimmed.
     */
    private void validateFields() {
        strUsername = etUsername.getText().toString().trim();
        strPassword = etPassword.getText().toString().trim();

        if (strUsername.isEmpty()) {
            animateView(etUsername, getString(R.string.please_enter_username));
        } else if (strPassword.isEmpty()) {
            animateView(etPassword, getString(R.string.please_enter_password));
        } else {
            signIn();
        }
    }


    private void signIn() {

        // The headers map stays empty. The key "api_login_normal" comes back in requestCompleted,
        // which does not look at it because this fragment sends only one kind of request.
        String url = Constants.BASE_URL + "user/login";
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        params.put("username", strUsername);
        params.put("password", strPassword);
        params.put("encrypted_data", Constants.encode("0"));
        params.put(Constants.KEY_DEVICE_TYPE, Constants.ANDROID);
        params.put(Constants.KEY_DEVICE_ID, RecipesApp.getInstance().getDeviceID());

        VolleyRequest.postRequest(activity, url, params, headers, responseListener, "api_login_normal");


    }

    @Override
    public void requestStarted() {
        showProgressDialog();
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        // Runs before parsing, so the dialog from requestStarted closes even when the body is not
        // valid JSON or its code is not 200; in those cases the user stays on this screen.
        hideProgressDialog();
        try {
            JSONObject objMain = new JSONObject(response);
            if (objMain.optInt("code") == 200) {
                RecipesApp recipesApp = RecipesApp.getInstance();
                // Must come before the mobile check, because storeUser is what sets the mobile
                // value that is read next.
                storeUser(objMain.optJSONObject("User"));

                if (!recipesApp.getMobile().isEmpty()) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, CompleteProfileActivity.class);
                    startActivity(intent);
                }
                // Finishing the host removes the sign-in screen from the back stack behind the
                // opened activity.
                getActivity().finish();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a normal sign-in's user in RecipesApp and the preferences. SignUpFragment stores a new
     * user the same way.
     */
    static void storeUser(JSONObject objUser) {
        // A missing "userid" becomes 0 through optInt, and missing strings become "" through
        // optString. The id is stored twice, as the int user id and as its string form for the
        // other-user id, so profile screens start on the signed-in user.
        RecipesApp recipesApp = RecipesApp.getInstance();
        SharedPreferences.Editor editor = RecipesApp.pref.edit();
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

        // Only eight values are persisted. Mobile, website, location, introduction, privacy and
        // the other-user id live only in RecipesApp.
        editor.putString(Constants.LOGIN_WITH, Constants.LOGIN_NORMAL);
        editor.putString(Constants.LOGIN_USER_ID, String.valueOf(objUser.optInt("userid")));
        editor.putString(Constants.LOGIN_USER_EMAIL, objUser.optString("email"));
        editor.putString(Constants.LOGIN_USER_FULLNAME, objUser.optString("fullname"));
        editor.putString(Constants.LOGIN_USER_IMAGE, objUser.optString("image"));
        editor.putString(Constants.LOGIN_USERNAME, objUser.optString("username"));
        editor.putString(Constants.LOGIN_USER_VIBRATION, objUser.optString("vibration"));
        editor.putString(Constants.LOGIN_USER_NOTIFICATION, objUser.optString("notification"));

        // commit writes synchronously, so the values are on disk before the next activity starts.
        editor.commit();
    }

    @Override
    public void requestEndedWithError(String message, int code) {
        hideProgressDialog();
        // The snackbar is anchored to the username field and shows the error message VolleyRequest
        // passed in.
        showSnackBar(etUsername, message);
    }
}
