/*
 * Routes the app at launch. It first asks DeviceIdGenerator for a device id, stores it on
 * RecipesApp, then reads the saved LOGIN_WITH preference to pick a path. A value of "n" restores
 * the user from preferences and opens MainActivity. Any other non-empty value posts the saved
 * social type and id to user/checkuser, and requestCompleted either fills RecipesApp from the
 * reply and opens MainActivity or falls back to WelcomeActivity. With no saved login it goes
 * straight to WelcomeActivity, and device-id or request failures show a toast and finish.
 */
package com.telsatra.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.gcm.DeviceIdGenerator;
import com.telsatra.utils.Constants;
import com.telsatra.utils.Utils;
import com.telsatra.webservice.VolleyRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class SplashActivity extends BaseActivity implements VolleyRequest.ResponseListener {

    private final int SPLASH_DISPLAY_LENGTH = 2000;
    Intent intent;
    /**
     * Read by the routing runnable to restore an "n" login; onCreate assigns it before getDeviceid
     * starts, so it is set by the time the runnable runs.
     */
    RecipesApp recipesApp;
    DeviceIdGenerator mDeviceIdGenerator;
    VolleyRequest.ResponseListener responseListener;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        printFbKeyHash();
        // Kept as a field so loginWithSocial can hand this activity to VolleyRequest, which
        // reports back through requestStarted, requestCompleted and requestEndedWithError.
        responseListener = this;
        recipesApp = RecipesApp.getInstance();
        mDeviceIdGenerator = new DeviceIdGenerator(this, Utils.GCM_SENDER_ID);
        // Starts the launch chain; everything after the layout and key-hash logging waits on the
        // generator's callback.
        getDeviceid();
    }

    private void printFbKeyHash() {
        PackageInfo info;
        try {
            // Looks the package up by the literal name "com.telsatra"; if no package has that
            // name, NameNotFoundException ends the method with nothing logged.
            info = getPackageManager().getPackageInfo(
                    "com.telsatra",
                    PackageManager.GET_SIGNATURES);
            // One line per signing certificate: a SHA digest of the certificate bytes,
            // Base64-encoded with DEFAULT flags, which append a line break.
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("Recipes", "KeyHash:" + keyHash);
            }

        } catch (PackageManager.NameNotFoundException e1) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Asks the server whether a social account is already registered. It also sends the device id
     * that getDeviceid stores, so it must run after that id is set.
     */
    private void loginWithSocial(String type, String id) {
        String url = Constants.BASE_URL + "user/checkuser";
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        params.put("type", type);
        params.put("typeid", id);
        params.put("encrypted_data", Constants.encode("0"));
        params.put(Constants.KEY_DEVICE_ID, RecipesApp.getInstance().getDeviceID());
        params.put(Constants.KEY_DEVICE_TYPE, Constants.ANDROID);
        // The key tags the reply so requestCompleted can recognize it among responses.
        VolleyRequest.postRequest(this, url, params, headers, responseListener, "api_check_if_user_exist");
    }

    @Override
    public void requestStarted() {
        showProgressDialog();
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        // The dialog opened by requestStarted is closed before the key is checked, so a reply with
        // any key clears it.
        hideProgressDialog();
        if (key.equals("api_check_if_user_exist")) {
            try {
                JSONObject objMain = new JSONObject(response);

                // optInt yields 0 for a missing code and optString yields "" for a missing
                // isexists, so either case falls through to WelcomeActivity.
                if (objMain.optInt("code") == 200) {

                    if (objMain.optString("isexists").equalsIgnoreCase("y")) {

                        RecipesApp recipesApp = RecipesApp.getInstance();
                        // Profile fields come from the nested "User" object; optString gives ""
                        // for any absent key and optInt gives 0 for the user id.
                        JSONObject objUser = objMain.optJSONObject("User");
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

                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        // Returning here skips the WelcomeActivity start below.
                        return;
                    }
                }
                startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestEndedWithError(String error, int errorCode) {
        // A failed checkuser request shows the error text and closes the splash.
        showToast(error);
        finish();
    }

    public void getDeviceid() {
        mDeviceIdGenerator.Generate(new DeviceIdGenerator.OnGenerateDeviceIdListener() {

            @Override
            public void OnSuccess(String DeviceId) {
                // Only a non-empty id continues. It is stored first because loginWithSocial sends
                // it with the request.
                if (DeviceId != null && !DeviceId.equalsIgnoreCase("")) {
                    RecipesApp.getInstance().setDeviceID(DeviceId);
                    // A delay of 0 queues the routing on the Handler's looper instead of running
                    // it inside the generator callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // A null or empty LOGIN_WITH means no session was saved.
                            if (RecipesApp.pref.getString(Constants.LOGIN_WITH, null) != null && !RecipesApp.pref.getString(Constants.LOGIN_WITH, null).equals("")) {

                                RecipesApp.getInstance().setLoginWith(RecipesApp.pref.getString(Constants.LOGIN_WITH, null));

                                // Login type "n" is restored locally from preferences; every other
                                // type is checked with the server.
                                if (RecipesApp.pref.getString(Constants.LOGIN_WITH, null).equals("n")) {

                                    // The saved user id must be a numeric string for parseInt. The
                                    // other fields are passed on as stored, and absent ones become
                                    // null.
                                    recipesApp.setUserId(Integer.parseInt(RecipesApp.pref.getString(Constants.LOGIN_USER_ID, null)));
                                    recipesApp.setUserName(RecipesApp.pref.getString(Constants.LOGIN_USERNAME, null));
                                    recipesApp.setEmail(RecipesApp.pref.getString(Constants.LOGIN_USER_EMAIL, null));
                                    recipesApp.setFullname(RecipesApp.pref.getString(Constants.LOGIN_USER_FULLNAME, null));
                                    recipesApp.setImage(RecipesApp.pref.getString(Constants.LOGIN_USER_IMAGE, null));

                                    // Notification and vibration fall back to "n" when they were
                                    // never saved.
                                    recipesApp.setNotification(RecipesApp.pref.getString(Constants.LOGIN_USER_NOTIFICATION, "n"));
                                    recipesApp.setVibration(RecipesApp.pref.getString(Constants.LOGIN_USER_VIBRATION, "n"));

                                    intent = new Intent(SplashActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    String type = RecipesApp.pref.getString(Constants.LOGIN_WITH, null);
                                    String typeID = RecipesApp.pref.getString(Constants.SOCIAL_ID, null);
                                    loginWithSocial(type, typeID);
                                }
                            } else {
                                intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, 0);
                }
            }

            @Override
            public void OnPreExecute() {
            }

            @Override
            public void OnError(Exception e) {
                // Any generator failure shows a generic message and closes the splash.
                showToast(getString(R.string.something_went_wrong));
                finish();
            }
        });
    }
}
