/*
 * Covers account creation through SignUpFragment and the CompleteProfileActivity,
 * FindFriendsActivity and MainActivity screens that follow it, under Robolectric. Tests fill the
 * sign-up form and then check one of three results: the field error raised before sending, the
 * server's snackbar, or the next activity. They confirm the result on the server with a direct
 * user/login api call.
 */
package com.telsatra;

import android.view.View;

import com.telsatra.activities.CompleteProfileActivity;
import com.telsatra.activities.FindFriendsActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.SignInSignUpActivity;
import com.telsatra.activities.WelcomeActivity;
import com.telsatra.fragments.FragmentDiscovery;
import com.telsatra.fragments.ProfileFragment;
import com.telsatra.fragments.SignUpFragment;
import com.telsatra.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SignUpTest extends AccountTestBase {

    private static View signUpPage() {
        return page(Robolectric.buildActivity(SignInSignUpActivity.class).setup().get(), SignUpFragment.class);
    }

    private static void fill(View form, String username, String email, String password) {
        type(form, R.id.etUsername, username);
        type(form, R.id.etEmail, email);
        type(form, R.id.etPassword, password);
        // Fields are typed before the tap, because the button submits whatever the form holds at
        // that moment.
        form.findViewById(R.id.btnSignUp).performClick();
    }

    @Test
    public void newUserSignsUpFromWelcome() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btnGetStarted).performClick();
        SignInSignUpActivity host = next(welcome, SignInSignUpActivity.class);
        fill(page(host, SignUpFragment.class), "cara", "cara@mail.test", "secret1");
        next(host, CompleteProfileActivity.class);
        // The username is kept in shared preferences after a successful sign-up.
        assertEquals("cara", RecipesApp.pref.getString(Constants.LOGIN_USERNAME, null));
        // Logging in directly proves the account exists on the server with the password that was
        // typed.
        assertEquals(200, api("user/login", "username", "cara", "password", "secret1").getInt("code"));
    }

    @Test
    public void badEmailIsRefusedBeforeSending() {
        View form = signUpPage();
        fill(form, "cara", "cara.mail.test", "secret1");
        assertEquals(form.getContext().getString(R.string.please_enter_valid_email), fieldError(form, R.id.etEmail));
    }

    @Test
    public void takenUsernameIsAnsweredByTheServer() throws Exception {
        // Creates cara first, so the second sign-up with the same username but another e-mail is
        // refused by the server.
        signUp("cara");
        View form = signUpPage();
        fill(form, "cara", "other@mail.test", "secret1");
        assertEquals("This username is already taken", snackbar(form.getRootView()));
    }

    @Test
    public void completedProfileLeadsThroughFindFriendsToMain() throws Exception {
        int id = api("user/signup", "username", "cara", "email", "cara@mail.test", "password", "secret1")
                .getJSONObject("User").getInt("userid");
        signInAs(id, "cara");
        // An empty mobile makes CompleteProfileActivity ask for one before it saves.
        RecipesApp.getInstance().setMobile("");
        CompleteProfileActivity complete = Robolectric.buildActivity(CompleteProfileActivity.class).setup().get();
        View form = complete.getWindow().getDecorView();
        type(form, R.id.etFullname, "Cara Cook");
        // The first save has only the full name, so it must fail on the mobile field.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(complete.getString(R.string.please_enter_mobile), fieldError(form, R.id.etMobile));
        type(form, R.id.etMobile, "5550123");
        form.findViewById(R.id.btnSave).performClick();
        FindFriendsActivity friends = next(complete, FindFriendsActivity.class);
        // FindFriendsActivity is told it was opened from the complete-profile step.
        assertEquals("complete_profile", friends.getIntent().getStringExtra(Constants.FROM_SCREEN));
        friends.findViewById(R.id.tvActionRight).performClick();
        MainActivity main = next(friends, MainActivity.class);
        main.findViewById(R.id.tvTabDiscover).performClick();
        page(main, FragmentDiscovery.class);
        main.findViewById(R.id.tvTabYou).performClick();
        View profile = page(main, ProfileFragment.class);
        // The profile name appears only after its data loads, so the test waits rather than
        // reading it at once.
        waitUntil(() -> text(profile, R.id.tvUserName).equals("Cara Cook"));
        // The server's copy of the user now holds the mobile saved on the profile form.
        assertEquals("5550123", api("user/login", "username", "cara", "password", "secret1").getJSONObject("User").getString("mobile"));
    }
}
