// Stand-in for Google Play services' GoogleSignInApi (Auth.GoogleSignInApi): sign-in is not
// rebuilt. getSignInIntent opens the stand-in SignInHubActivity, which finishes at once with the
// account set by setAccount (RESULT_OK) or a failed result when none is set;
// getSignInResultFromIntent reads that result back.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String EXTRA_ID = "googleSignInAccount.id";
    public static final String EXTRA_EMAIL = "googleSignInAccount.email";
    public static final String EXTRA_GIVEN_NAME = "googleSignInAccount.givenName";
    public static final String EXTRA_FAMILY_NAME = "googleSignInAccount.familyName";

    private static GoogleSignInAccount account;

    /** Test/run hook: the Google account that signs in; a null id means none (sign-in fails). */
    public static synchronized void setAccount(String id, String email, String givenName, String familyName) {
        account = id == null ? null : new GoogleSignInAccount(id, email, givenName, familyName);
    }

    /** The account set with setAccount, or null. */
    public static synchronized GoogleSignInAccount account() {
        return account;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_GIVEN_NAME),
                data.getStringExtra(EXTRA_FAMILY_NAME)));
    }
}
