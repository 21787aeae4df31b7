/*
 * Shows the app settings screen inside MainActivity and sends each setting change to the server.
 * Tapping the push or vibration switch flips its icon at once, then getData posts the opposite of
 * the cached "y"/"n" value to user/update. The request's getParams flips the field it sends, the
 * response listener copies that field into RecipesApp and shared preferences, and the error
 * listener restores both field and icon from RecipesApp. The privacy switch instead passes its new
 * value to updatePrivacy, which stores it only after a response. Account deletion runs through
 * VolleyRequest, whose callbacks come back to this fragment under the key "api_delete_account",
 * and the other rows open activities or pop the fragment.
 */
package com.telsatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.BlockUsers;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.PrivacyPolicyActivity;
import com.telsatra.activities.SignInSignUpActivity;
import com.telsatra.activities.TermsOfServiceActivity;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.widgets.CustomTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The host must be a MainActivity, because onAttach casts the context to it and the back button
 * calls its popFragments.
 */
public class App_setting_fragment extends BaseFragment implements View.OnClickListener, VolleyRequest.ResponseListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Activity activity;
    ImageView ivBack, btnPush, btnVibrate, btnPrivacy;
    CustomTextView tvToolbarTitle, deleteAccount;
    MainActivity mainActivity;
    Toolbar toolbar;
    RelativeLayout blockUsers, termsOfService, privacyPolicy, pushNotification, appVibration;
    /**
     * Set to this fragment in onCreate and handed to VolleyRequest.postRequest in deleteAccount,
     * so the delete request's callbacks land in requestStarted, requestCompleted and
     * requestEndedWithError below.
     */
    VolleyRequest.ResponseListener responseListener;

    View view;
    /**
     * Cached "y"/"n" switch states, first read from RecipesApp in initialize; initialize draws any
     * value other than "n" as on (green), while onClick and getParams treat any value other than
     * "y" as off.
     */
    String switchNotification, switchVibration, switchPrivacy;
    private String mParam1;
    private String mParam2;

    public App_setting_fragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle so they survive fragment recreation; onCreate
     * reads them back into mParam1 and mParam2.
     */
    public static App_setting_fragment newInstance(String param1, String param2) {
        App_setting_fragment fragment = new App_setting_fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the host activity is a MainActivity.
        activity = (Activity) context;
        mainActivity = (MainActivity) context;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_setting, container, false);
        setUpToolbar(view);
        initialize(view);
        return view;
    }

    /**
     * Sends the toggled push setting (id R.id.btnPush) or, for any other id, the toggled vibration
     * setting to user/update. The flip happens in getParams, not here, so switchNotification or
     * switchVibration still holds the old value until Volley builds the request body. Example:
     * switchVibration is "y"; tapping btnVibrate draws grey, getParams sends vibration=n and sets
     * the field to "n", and a code-200 reply stores "n" in RecipesApp and preferences and keeps
     * the icon grey.
     */
    public void getData(final int id) {
        String url = Constants.BASE_URL + "user/update";
        boolean isConnected = false;
        // The device counts as online if any network from getAllNetworkInfo is in the CONNECTED
        // state; with none, only a toast is shown and no request is queued.
        ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                    }
                }
            }
        }
        if (isConnected) {
            RequestQueue queue = VolleySetup.getRequestQueue();
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideProgressDialog();
                    try {
                        JSONObject objMain = new JSONObject(response);
                        SharedPreferences.Editor editor = RecipesApp.pref.edit();
                        // Only a JSON reply with code 200 updates RecipesApp, preferences and
                        // icons. Both switches are written from their fields, so the one not
                        // tapped is rewritten with its unchanged value. The editor is committed
                        // either way, with nothing put when the code differs.
                        if (objMain.optInt("code") == 200) {
                            if (switchNotification.equals("n")) {
                                RecipesApp.getInstance().setNotification("n");
                                editor.putString(Constants.LOGIN_USER_NOTIFICATION, "n");
                                btnPush.setImageResource(R.drawable.ic_switch_grey);
                            } else {
                                editor.putString(Constants.LOGIN_USER_NOTIFICATION, "y");
                                RecipesApp.getInstance().setNotification("y");
                                btnPush.setImageResource(R.drawable.ic_switch_green);
                            }
                            if (switchVibration.equals("n")) {
                                RecipesApp.getInstance().setVibration("n");
                                btnVibrate.setImageResource(R.drawable.ic_switch_grey);
                                editor.putString(Constants.LOGIN_USER_VIBRATION, "n");
                            } else {
                                RecipesApp.getInstance().setVibration("y");
                                btnVibrate.setImageResource(R.drawable.ic_switch_green);
                                editor.putString(Constants.LOGIN_USER_VIBRATION, "y");
                            }

                        }
                        editor.commit();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On any network or HTTP error, the switch pressed goes back to the app-wide
                    // value that getParams flipped it from, and is drawn so again.
                    switchNotification = RecipesApp.getInstance().getNotification();
                    switchVibration = RecipesApp.getInstance().getVibration();
                    btnPush.setImageResource(switchNotification.equals("n") ? R.drawable.ic_switch_grey : R.drawable.ic_switch_green);
                    btnVibrate.setImageResource(switchVibration.equals("n") ? R.drawable.ic_switch_grey : R.drawable.ic_switch_green);
                    error.printStackTrace();
                    hideProgressDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Each request identifies the user twice, as the plain id and as that id
                    // passed through Constants.encode under encrypted_data, and adds the device
                    // type and device id.
                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                    // The id captured from onClick picks the field to flip; anything other than
                    // R.id.btnPush is handled as the vibration switch.
                    if (id == R.id.btnPush) {
                        if (switchNotification.equals("y")) {
                            params.put("notification", "n");
                            switchNotification = "n";
                        } else {
                            params.put("notification", "y");
                            switchNotification = "y";
                        }
                    } else {
                        if (switchVibration.equals("y")) {
                            params.put("vibration", "n");
                            switchVibration = "n";
                        } else {
                            params.put("vibration", "y");
                            switchVibration = "y";
                        }
                    }

                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    params.put(Constants.KEY_DEVICE_TYPE, Constants.ANDROID);
                    params.put(Constants.KEY_DEVICE_ID, RecipesApp.getInstance().getDeviceID());
                    return params;

                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }
            };
            // A 60 000 ms timeout with zero retries, so one attempt is made before a timeout
            // reaches the error listener.
            sr.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the activity-wide toolbar and uses the toolbar inside this fragment's own layout
     * instead, wiring its back arrow to onClick and setting a fixed title.
     */
    public void setUpToolbar(View view) {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ivBack = (ImageView) this.toolbar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tvToolbarTitle = (CustomTextView) this.toolbar.findViewById(R.id.tvTitle);
        tvToolbarTitle.setText("App Setting");
    }

    /**
     * Reads the three cached switch values from RecipesApp and draws each one grey for "n" and
     * green for anything else. It then registers this fragment as click listener for every switch
     * and row, and onClick dispatches by view id.
     */
    public void initialize(View view) {
        blockUsers = (RelativeLayout) view.findViewById(R.id.layout_block_users);
        termsOfService = (RelativeLayout) view.findViewById(R.id.layout_terms);
        deleteAccount = (CustomTextView) view.findViewById(R.id.layout_delete_account);
        btnPush = (ImageView) view.findViewById(R.id.btnPush);
        btnVibrate = (ImageView) view.findViewById(R.id.btnVibrate);
        btnPrivacy = (ImageView) view.findViewById(R.id.btnPrivacy);
        switchNotification = RecipesApp.getInstance().getNotification();
        switchVibration = RecipesApp.getInstance().getVibration();
        switchPrivacy = RecipesApp.getInstance().getIsPrivacy();
        if (switchNotification.equals("n")) {
            btnPush.setImageResource(R.drawable.ic_switch_grey);
        } else {
            btnPush.setImageResource(R.drawable.ic_switch_green);
        }
        if (switchVibration.equals("n")) {
            btnVibrate.setImageResource(R.drawable.ic_switch_grey);
        } else {
            btnVibrate.setImageResource(R.drawable.ic_switch_green);
        }
        if (switchPrivacy.equals("n")) {
            btnPrivacy.setImageResource(R.drawable.ic_switch_grey);
        } else {
            btnPrivacy.setImageResource(R.drawable.ic_switch_green);
        }
        btnPush.setOnClickListener(this);
        btnVibrate.setOnClickListener(this);
        btnPrivacy.setOnClickListener(this);
        blockUsers.setOnClickListener(this);
        termsOfService.setOnClickListener(this);
        deleteAccount.setOnClickListener(this);
        // The privacy row opens the policy screen; it is distinct from btnPrivacy, the privacy
        // switch.
        view.findViewById(R.id.layout_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The icon is flipped before the request as immediate feedback; the field itself is
            // flipped later in getParams and reset by the error listener on failure.
            case R.id.btnPush:
                if (switchNotification.equals("y")) {
                    btnPush.setImageResource(R.drawable.ic_switch_grey);
                } else {
                    btnPush.setImageResource(R.drawable.ic_switch_green);
                }
                getData(R.id.btnPush);
                break;

            case R.id.btnVibrate:
                if (switchVibration.equals("y")) {
                    btnVibrate.setImageResource(R.drawable.ic_switch_grey);
                } else {
                    btnVibrate.setImageResource(R.drawable.ic_switch_green);
                }
                getData(R.id.btnVibrate);
                break;
            case R.id.layout_privacy:
                Intent intent2 = new Intent(getActivity(), PrivacyPolicyActivity.class);
                startActivity(intent2);
                break;
            // Unlike the other two switches, the new value is decided here and passed in, and
            // switchPrivacy changes only once updatePrivacy gets a response.
            case R.id.btnPrivacy:
                if (switchPrivacy.equals("y")) {
                    btnPrivacy.setImageResource(R.drawable.ic_switch_grey);
                    updatePrivacy("n");
                } else {
                    btnPrivacy.setImageResource(R.drawable.ic_switch_green);
                    updatePrivacy("y");
                }
                break;
            case R.id.layout_block_users:
                Intent intent = new Intent(getActivity(), BlockUsers.class);
                startActivity(intent);
                break;
            case R.id.layout_terms:
                Intent intent3 = new Intent(getActivity(), TermsOfServiceActivity.class);
                startActivity(intent3);
                break;

            case R.id.layout_delete_account:
                showDeleteAccountConfirmationDialog();
                break;
            // Back pops this fragment through MainActivity.
            case R.id.ivBack:
                mainActivity.popFragments();
                break;
        }
    }

    /**
     * Posts the given "y"/"n" status to user/privacy with the same connectivity check, identifying
     * parameters and retry policy as getData. Any successful HTTP reply, whatever its body, stores
     * status in switchPrivacy and RecipesApp; no preference is written here.
     */
    private void updatePrivacy(final String status) {
        String url = Constants.BASE_URL + "user/privacy";
        boolean isConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                    }
                }
            }
        }
        if (isConnected) {
            RequestQueue queue = VolleySetup.getRequestQueue();
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    switchPrivacy = status;
                    RecipesApp.getInstance().setIsPrivacy(status);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    hideProgressDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                    params.put("is_privacy", status);
                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    params.put(Constants.KEY_DEVICE_TYPE, Constants.ANDROID);
                    params.put(Constants.KEY_DEVICE_ID, RecipesApp.getInstance().getDeviceID());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }
            };
            sr.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; only Yes leads
     * to deleteAccount, and No just dismisses.
     */
    public void showDeleteAccountConfirmationDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        deleteAccount();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.delete_account_confirmation))
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Posts the user id and its encoded form to user/deleteaccount through VolleyRequest, tagged
     * with the key "api_delete_account" that requestCompleted checks. Unlike the switch requests,
     * no device fields are sent.
     */
    public void deleteAccount() {

        String url = Constants.BASE_URL + "user/deleteaccount";
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

        VolleyRequest.postRequest(getActivity(), url, params, headers, responseListener, "api_delete_account");

    }

    /**
     * Called by VolleyRequest as the delete request starts; the dialog shown here is hidden again
     * by requestCompleted or requestEndedWithError.
     */
    @Override
    public void requestStarted() {
        showProgressDialog();
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        hideProgressDialog();
        // Responses under any other key are ignored beyond hiding the dialog.
        if (key.equals("api_delete_account")) {
            try {
                JSONObject objMain = new JSONObject(response);
                // A code other than 200 leaves the user on this screen with no message.
                if (objMain.optInt("code") == 200) {
                    showToast(objMain.optString("message"));

                    SharedPreferences.Editor editor = RecipesApp.pref.edit();
                    // A null value removes LOGIN_WITH from preferences. The sign-in screen is then
                    // started with NEW_TASK and CLEAR_TASK so the existing back stack is dropped,
                    // and the current activity is finished.
                    editor.putString(Constants.LOGIN_WITH, null);
                    editor.commit();
                    Intent intent = new Intent(getActivity(), SignInSignUpActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The error message is shown in a snackbar anchored to the delete-account view.
     */
    @Override
    public void requestEndedWithError(String message, int errorCode) {
        hideProgressDialog();
        showSnackBar(deleteAccount, message);
    }
}
