/*
 * Drives the sign-in page of SignInSignUpActivity, and the forgot-password screen it opens, under
 * Robolectric against the API that the AccountTestBase helpers call. Each test first creates the
 * account it needs through signUp or a direct api call. It then types into the form, taps the
 * button and checks one of three things: the activity started next, the field error, or the
 * snackbar text the server's answer produced.
 */
package com.telsatra;

import android.view.View;

import com.telsatra.activities.CompleteProfileActivity;
import com.telsatra.activities.ForgotPasswordActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.SignInSignUpActivity;
import com.telsatra.fragments.SignInFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AccountTestBase {

    /**
     * Set by signIn and forgotPassword so tests can check which activity it started and whether it
     * is finishing.
     */
    private SignInSignUpActivity host;

    /** The sign-in page, with the fields filled and Enter tapped. */
    private View signIn(String username, String password) {
        // A fresh activity per call, so each test starts from an empty form.
        host = Robolectric.buildActivity(SignInSignUpActivity.class).setup().get();
        View form = page(host, SignInFragment.class);
        type(form, R.id.etUsername, username);
        type(form, R.id.etPassword, password);
        form.findViewById(R.id.btnEnter).performClick();
        return form;
    }

    @Test
    public void userWithMobileSignsInToMain() throws Exception {
        int id = signUp("ana");
        signIn("ana", "secret1");
        next(host, MainActivity.class);
        assertEquals(id, RecipesApp.getInstance().getUserId());
        // A successful sign-in also closes the sign-in screen rather than leaving it under
        // MainActivity.
        assertTrue(host.isFinishing());
    }

    @Test
    public void userWithoutMobileIsAskedToCompleteProfile() throws Exception {
        // This account is created with no mobile number, and sign-in then routes to
        // CompleteProfileActivity instead of MainActivity.
        api("user/signup", "username", "ana", "email", "ana@mail.test", "password", "secret1");
        signIn("ana", "secret1");
        next(host, CompleteProfileActivity.class);
    }

    @Test
    public void emptyPasswordIsRefusedBeforeSending() throws Exception {
        signUp("ana");
        // A single space is sent; the expected error shows that whitespace-only input counts as an
        // empty password and is stopped on the form.
        View form = signIn("ana", " ");
        assertEquals(host.getString(R.string.please_enter_password), fieldError(form, R.id.etPassword));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        signUp("ana");
        View form = signIn("ana", "secret2");
        assertEquals("Wrong password", snackbar(form.getRootView()));
        // A refused password must not navigate anywhere: no activity is started.
        assertNull(nextStarted(host));
    }

    /**
     * Opens ForgotPasswordActivity from the sign-in page's link, types the address and submits,
     * then returns the screen so callers can read its toast, snackbar or field error.
     */
    private ForgotPasswordActivity forgotPassword(String email) {
        host = Robolectric.buildActivity(SignInSignUpActivity.class).setup().get();
        page(host, SignInFragment.class).findViewById(R.id.tvForgotPassword).performClick();
        ForgotPasswordActivity forgot = next(host, ForgotPasswordActivity.class);
        type(forgot.getWindow().getDecorView(), R.id.etEmail, email);
        forgot.findViewById(R.id.btnSubmit).performClick();
        return forgot;
    }

    @Test
    public void forgotPasswordForAKnownAddress() throws Exception {
        signUp("ana");
        ForgotPasswordActivity forgot = forgotPassword("ana@mail.test");
        // The toast is checked only after the screen starts finishing, which the test waits for.
        waitUntil(forgot::isFinishing);
        assertEquals("A link to reset your password has been sent to ana@mail.test", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordForAnUnknownAddress() {
        ForgotPasswordActivity forgot = forgotPassword("nobody@mail.test");
        assertEquals("No account with this e-mail address", snackbar(forgot.getWindow().getDecorView()));
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordRefusesABadAddress() {
        ForgotPasswordActivity forgot = forgotPassword("ana.mail.test");
        assertEquals(forgot.getString(R.string.please_enter_valid_email),
                fieldError(forgot.getWindow().getDecorView(), R.id.etEmail));
    }
}
