/*
 * Drives the account screens through Robolectric; each test starts signed in as a newly registered
 * user named ana, on a new MainActivity. Private helpers chain the navigation: ownProfile opens
 * the You tab and waits for the loaded profile, settings opens the settings page from there, and
 * changePassword fills and submits the form from the password row. Tests then check toasts, field
 * errors, profile text, whether an activity is finishing, and stored preferences. Two of them end
 * by signing in again with the password they expect to work.
 */
package com.telsatra;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.telsatra.activities.ChangePasswordActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.SignInSignUpActivity;
import com.telsatra.fragments.EditProfileFragment;
import com.telsatra.fragments.ProfileFragment;
import com.telsatra.fragments.SettingFragment;
import com.telsatra.fragments.SignInFragment;
import com.telsatra.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Edit profile, change password and sign out, from the You tab of MainActivity. */
public class AccountSettingsTest extends AccountTestBase {

    /**
     * Each test gets its own MainActivity, built only after the sign-in step.
     */
    private MainActivity main;

    @Before
    public void signedIn() throws Exception {
        signInAs(signUp("ana"), "ana");
        // setup() takes the activity through create, start and resume, so its views exist for the
        // helpers.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The You tab, once it shows the user's own profile. */
    private View ownProfile() {
        main.findViewById(R.id.tvTabYou).performClick();
        View profile = page(main, ProfileFragment.class);
        // "Edit Profile" is the layout's text before the profile has loaded (and has no listener yet).
        waitUntil(() -> text(profile, R.id.tvUserName).equals("ana Cook"));
        assertEquals("Edit Profile", text(profile, R.id.btnEditOrFollow));
        return profile;
    }

    private View settings() {
        // On the user's own profile, this action opens the settings page.
        ownProfile().findViewById(R.id.ivRightAction).performClick();
        return page(main, SettingFragment.class);
    }

    private ChangePasswordActivity changePassword(String old, String password, String confirmation) {
        View row = settings().findViewById(R.id.layout_password);
        // The test fails here if the password row is hidden.
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        ChangePasswordActivity change = next(main, ChangePasswordActivity.class);
        // The activity's decor view is the root that the form's fields are searched from.
        View form = change.getWindow().getDecorView();
        type(form, R.id.etOldPassword, old);
        type(form, R.id.etNewPassword, password);
        type(form, R.id.etConfirmPassword, confirmation);
        form.findViewById(R.id.btnSubmit).performClick();
        return change;
    }

    private SignInSignUpActivity signIn(SignInSignUpActivity host, String password) {
        // Fills the sign-in page of host as ana and submits it; host is returned so the caller can
        // wait for the next activity.
        View form = page(host, SignInFragment.class);
        type(form, R.id.etUsername, "ana");
        type(form, R.id.etPassword, password);
        form.findViewById(R.id.btnEnter).performClick();
        return host;
    }

    @Test
    public void editedNameShowsOnTheProfile() throws Exception {
        ownProfile().findViewById(R.id.btnEditOrFollow).performClick();
        View edit = page(main, EditProfileFragment.class);
        type(edit, R.id.etFullname, "Ana Baker");
        type(edit, R.id.etLocation, "Lisbon");
        edit.findViewById(R.id.btnSave).performClick();
        View profile = page(main, ProfileFragment.class);
        // The save completes later, so the test waits for the new name before checking the
        // location and the toast.
        waitUntil(() -> text(profile, R.id.tvUserName).equals("Ana Baker"));
        assertEquals("Lisbon", text(profile, R.id.tvUserLocation));
        assertEquals(main.getString(R.string.profile_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNameIsRefused() {
        ownProfile().findViewById(R.id.btnEditOrFollow).performClick();
        View edit = page(main, EditProfileFragment.class);
        type(edit, R.id.etFullname, "");
        edit.findViewById(R.id.btnSave).performClick();
        // An empty full name must be refused by the form itself and shown as that field's error.
        assertEquals(main.getString(R.string.please_enter_full_name), fieldError(edit, R.id.etFullname));
    }

    @Test
    public void changedPasswordSignsIn() throws Exception {
        ChangePasswordActivity change = changePassword("secret1", "secret2", "secret2");
        // The change screen closing is taken as the sign that the change succeeded.
        waitUntil(change::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        // A new sign-in screen must accept the new password and lead to MainActivity, which shows
        // the change reached the account.
        SignInSignUpActivity host = signIn(Robolectric.buildActivity(SignInSignUpActivity.class).setup().get(), "secret2");
        next(host, MainActivity.class);
    }

    @Test
    public void mismatchedNewPasswordsAreRefused() throws Exception {
        ChangePasswordActivity change = changePassword("secret1", "secret2", "secret3");
        assertEquals(change.getString(R.string.passwords_do_not_match),
                fieldError(change.getWindow().getDecorView(), R.id.etConfirmPassword));
        // On a mismatch the form stays open.
        assertFalse(change.isFinishing());
    }

    @Test
    public void signOutThenSignInAgain() {
        settings().findViewById(R.id.layout_signout).performClick();
        // The latest dialog is taken to be the sign-out confirmation, and its positive button
        // confirms.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignInSignUpActivity host = next(main, SignInSignUpActivity.class);
        // Signing out must clear the stored login method and reset the user id to 0.
        assertNull(RecipesApp.pref.getString(Constants.LOGIN_WITH, null));
        assertEquals(0, RecipesApp.getInstance().getUserId());
        // Signing out only ends the session, so the password secret1 still signs in.
        next(signIn(host, "secret1"), MainActivity.class);
    }
}
