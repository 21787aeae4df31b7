/*
 * Exercises the Facebook, Google and Twitter buttons of SignInSignUpActivity under Robolectric,
 * with each SDK given a preset account. For Facebook and Google, answerFrom runs the SDK activity
 * the host started for a result and passes its result back. For Twitter, the test finds the
 * WebView dialog, answers its page through TwitterStandIn and fills the e-mail dialog that
 * follows. Each test then checks the next activity and what was saved in shared preferences.
 */
package com.telsatra;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.telsatra.activities.CompleteProfileActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.SignInSignUpActivity;
import com.telsatra.utils.Constants;
import com.twitter.standin.TwitterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SocialSignInTest extends AccountTestBase {

    /**
     * Rebuilt before every test by openSignIn, so its started-activity records hold only that
     * test's intents.
     */
    private SignInSignUpActivity host;

    @Before
    public void openSignIn() {
        host = Robolectric.buildActivity(SignInSignUpActivity.class).setup().get();
    }

    /** Runs the SDK's sign-in activity that the host started and hands its result back. */
    private void answerFrom(Class<? extends Activity> sdkActivity) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Also checks that the host launched exactly the expected SDK activity class.
        assertEquals(sdkActivity.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Only create() is run; the result code and intent are then read from whatever that
        // activity set while being created.
        Activity sdk = Robolectric.buildActivity(sdkActivity, started.intent).create().get();
        // receiveResult matches the request intent to its request code and delivers the result to
        // the host's onActivityResult.
        shadowOf(host).receiveResult(started.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
    }

    /** The shown dialog that passes the check, once it shows. */
    private static Dialog dialog(Predicate<Dialog> check) {
        // A one-slot array lets the lambda store the match; when several shown dialogs pass the
        // check, the last one in the list wins.
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && check.test(d)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Depth-first: the instanceof test in the loop condition stops the search at views that
        // are not groups, and the first WebView found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void newFacebookUserIsAskedToCompleteProfile() throws Exception {
        LoginManager.setAccount("4401", "Fay Book", "fay@mail.test");
        host.findViewById(R.id.ivFacebook).performClick();
        answerFrom(FacebookActivity.class);
        next(host, CompleteProfileActivity.class);
        // The provider used is saved under LOGIN_WITH.
        assertEquals(Constants.LOGIN_FACEBOOK, RecipesApp.pref.getString(Constants.LOGIN_WITH, null));
        assertEquals("Fay Book", RecipesApp.getInstance().getFullname());
    }

    @Test
    public void returningGoogleUserGoesToMain() throws Exception {
        // The social account exists before the sign-in, so Google sign-in finds a returning user
        // and goes straight to MainActivity.
        int id = api("user/loginviasocial", "type", "g", "typeid", "g-5", "email", "gus@mail.test", "fullname", "Gus Green")
                .getJSONObject("User").getInt("userid");
        GoogleSignInApi.setAccount("g-5", "gus@mail.test", "Gus", "Green");
        host.findViewById(R.id.ivGooglePlus).performClick();
        answerFrom(SignInHubActivity.class);
        next(host, MainActivity.class);
        assertEquals(id, RecipesApp.getInstance().getUserId());
        assertEquals(Constants.LOGIN_G_PLUS, RecipesApp.pref.getString(Constants.LOGIN_WITH, null));
    }

    @Test
    public void newTwitterUserGivesAnEmailFirst() throws Exception {
        TwitterStandIn.start(0);
        TwitterStandIn.setAccount("9001", "Tess Tweet", "tess");
        host.findViewById(R.id.ivTwitter).performClick();
        WebView page = webViewIn(dialog(d -> webViewIn(d.getWindow().getDecorView()) != null).getWindow().getDecorView());
        // The URL the dialog's page loaded is answered with a callback URL, which is handed to the
        // page's WebViewClient as if the page were navigating to it.
        String callback = TwitterStandIn.authorize(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
        View ask = dialog(d -> d.findViewById(R.id.etEmail) != null).getWindow().getDecorView();
        type(ask, R.id.etEmail, "tess.mail.test");
        ask.findViewById(R.id.btnEnter).performClick();
        // The bad address is reported in a snackbar inside the e-mail dialog, and the same dialog
        // then takes a second try.
        assertEquals(host.getString(R.string.please_enter_valid_email), snackbar(ask));
        type(ask, R.id.etEmail, "tess@mail.test");
        ask.findViewById(R.id.btnEnter).performClick();
        next(host, CompleteProfileActivity.class);
        assertEquals("tess@mail.test", RecipesApp.pref.getString(Constants.LOGIN_USER_EMAIL, null));
        assertEquals(Constants.LOGIN_TWIITER, RecipesApp.pref.getString(Constants.LOGIN_WITH, null));
    }
}
