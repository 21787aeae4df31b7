// Stand-in for the Facebook SDK's login activity (the Facebook app / web login page): sign-in is
// not rebuilt. It finishes at once: RESULT_OK with the user id and token of the account set by
// LoginManager.setAccount, or RESULT_CANCELED when none is set. Declare it in the manifest as
// com.facebook.FacebookActivity.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class FacebookActivity extends Activity {
    public static final String EXTRA_USER_ID = "com.facebook.user_id";
    public static final String EXTRA_TOKEN = "com.facebook.token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject account = LoginManager.account();
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            String id = account.optString("id");
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_USER_ID, id)
                    .putExtra(EXTRA_TOKEN, "stand-in-token-" + id));
        }
        finish();
    }
}
