// Stand-in for the Facebook SDK's LoginManager: sign-in is not rebuilt. logInWithReadPermissions
// starts the stand-in com.facebook.FacebookActivity for a result, as the SDK starts its login
// page; the activity routes that result to CallbackManager.onActivityResult, which calls the
// registered FacebookCallback: onSuccess with the account that the run or the test set with
// setAccount(id, name, email), onCancel when none is set (setAccount(null, null, null)).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    /** Request code of the login activity, as the SDK's (0xface). */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();
    private static JSONObject account;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test/run hook: the Facebook account that signs in; a null id means none (login cancels). */
    public static synchronized void setAccount(String id, String name, String email) {
        if (id == null) {
            account = null;
            return;
        }
        try {
            account = new JSONObject().put("id", id).put("name", name);
            if (email != null) {
                account.put("email", email);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A copy of the account set with setAccount, or null. */
    public static synchronized JSONObject account() {
        try {
            return account == null ? null : new JSONObject(account.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String userId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
                if (resultCode == Activity.RESULT_OK && userId != null) {
                    String token = data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
                    callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Login failed"));
                }
            }
        });
    }
}
