// Stand-in for Google Play services' sign-in activity (the account picker): it shows nothing and
// finishes at once, RESULT_OK with the account set by GoogleSignInApi.setAccount, or
// RESULT_CANCELED without one. Declare it in the manifest as
// com.google.android.gms.auth.api.signin.internal.SignInHubActivity.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignInApi.account();
        if (account == null) {
            setResult(RESULT_CANCELED, new Intent());
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(GoogleSignInApi.EXTRA_ID, account.getId())
                    .putExtra(GoogleSignInApi.EXTRA_EMAIL, account.getEmail())
                    .putExtra(GoogleSignInApi.EXTRA_GIVEN_NAME, account.getGivenName())
                    .putExtra(GoogleSignInApi.EXTRA_FAMILY_NAME, account.getFamilyName()));
        }
        finish();
    }
}
