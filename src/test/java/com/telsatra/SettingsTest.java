/*
 * Robolectric tests of the settings reached from the You tab: the push, vibration and privacy
 * switches, share toggles, blocked users, information pages, the password row, log out and account
 * deletion. openSettings signs in, sets the login method, builds MainActivity, opens the You tab
 * and then its settings icon, returning SettingFragment's view; openAppSettings and
 * openShareSettings go one screen further. shown waits for the requested fragment to fill the tab,
 * stored reads a field back from the server, and open taps a row and builds the activity it
 * started. The fields me and main are set by openSettings and read by the other helpers, so a test
 * calls one of the open methods first.
 */
package com.telsatra;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsatra.activities.BlockUsers;
import com.telsatra.activities.ChangePasswordActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.PrivacyPolicyActivity;
import com.telsatra.activities.ReachusActivity;
import com.telsatra.activities.SignInSignUpActivity;
import com.telsatra.activities.TermsOfServiceActivity;
import com.telsatra.fragments.App_setting_fragment;
import com.telsatra.fragments.ProfileFragment;
import com.telsatra.fragments.SettingFragment;
import com.telsatra.fragments.ShareSettingFragment;
import com.telsatra.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (jobs.md section F): the You tab's settings icon, then its rows. */
public class SettingsTest extends AppTestBase {

    /**
     * JUnit builds a fresh instance for each test, so this starts at 0 and is set once per test.
     */
    private int me;
    private MainActivity main;

    /** Signs ana in (signed up first unless she is), opens the You tab and its settings; answers the settings screen. */
    private View openSettings(String loginWith) throws Exception {
        // A nonzero id is kept, so openShareSettings, which signs up first, does not create the
        // same user twice.
        me = me == 0 ? signUp("ana") : me;
        signInAs(me, "ana");
        // The login method decides whether the change password row is shown: visible for a normal
        // sign-in, GONE for Facebook.
        RecipesApp.getInstance().setLoginWith(loginWith);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTabYou).performClick();
        View profile = shown(ProfileFragment.class);
        // The profile's own answer comes first, so that no later one lands on the settings.
        waitUntil(() -> ((TextView) profile.findViewById(R.id.tvUserName)).getText().toString().equals("ana Cook"));
        // The settings icon is the right action of the profile toolbar.
        profile.findViewById(R.id.toolbar).findViewById(R.id.ivRightAction).performClick();
        return shown(SettingFragment.class);
    }

    /** The view of the fragment the tab shows, once it is one of this class. */
    private View shown(Class<? extends Fragment> type) {
        // The supplier looks the fragment up again on each check, since the tab replaces its
        // fragment through a transaction.
        Supplier<Fragment> top = () -> main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        // Both are required: the fragment may be in the tab before its view exists.
        waitUntil(() -> type.isInstance(top.get()) && top.get().getView() != null);
        return top.get().getView();
    }

    private View openAppSettings() throws Exception {
        openSettings(Constants.LOGIN_NORMAL).findViewById(R.id.layout_appsetting).performClick();
        return shown(App_setting_fragment.class);
    }

    /** What the stand-in holds for ana (user/profile of herself). */
    /** ana's share settings, Twitter on, once the screen shows what the server holds. */
    private View openShareSettings() throws Exception {
        // The user is created here so her Twitter flag can be set on the server before the screen
        // loads it.
        me = signUp("ana");
        api("user/update", "userid", String.valueOf(me), "twittershare", "y");
        openSettings(Constants.LOGIN_NORMAL).findViewById(R.id.layout_share).performClick();
        View screen = shown(ShareSettingFragment.class);
        // Waiting for the green Twitter switch makes sure the screen's load answer has landed, so
        // it cannot overwrite a later toggle.
        waitUntil(() -> icon(screen, R.id.btnTwitter) == R.drawable.ic_switch_green);
        return screen;
    }

    private String stored(String field) throws Exception {
        // The profile answer holds the user's fields under "User".
        return api("user/profile", "userid", String.valueOf(me)).getJSONObject("User").getString(field);
    }

    private static int icon(View root, int id) {
        // The shadow drawable gives the resource id it was created from, which is how switch
        // states are compared.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the row and builds the screen it starts. */
    private Activity open(View row) throws Exception {
        row.performClick();
        // Takes the oldest activity start recorded on main; if the row started none this is null
        // and the next line throws NullPointerException.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pushNotificationsTurnOffAndOn() throws Exception {
        View settings = openAppSettings();
        long threads = volleyThreads();
        settings.findViewById(R.id.btnPush).performClick();
        // The preference changes once the server answers, and the server's stored value is then
        // checked as well.
        waitUntil(() -> "n".equals(RecipesApp.pref.getString(Constants.LOGIN_USER_NOTIFICATION, null)));
        assertEquals("n", stored("notification"));
        assertEquals(R.drawable.ic_switch_grey, icon(settings, R.id.btnPush));
        settings.findViewById(R.id.btnPush).performClick();
        waitUntil(() -> "y".equals(RecipesApp.pref.getString(Constants.LOGIN_USER_NOTIFICATION, null)));
        assertEquals("y", stored("notification"));
        assertTrue(volleyThreads() < threads + 5); // the app's queue, not one per tap
    }

    @Test
    public void vibrationTurnsOff() throws Exception {
        View settings = openAppSettings();
        settings.findViewById(R.id.btnVibrate).performClick();
        waitUntil(() -> "n".equals(RecipesApp.pref.getString(Constants.LOGIN_USER_VIBRATION, null)));
        assertEquals("n", stored("vibration"));
        // Turning vibration off leaves the push setting as it was.
        assertEquals("y", stored("notification"));
        assertEquals(R.drawable.ic_switch_grey, icon(settings, R.id.btnVibrate));
    }

    @Test
    public void switchRefusedByTheServerGoesBackAndLeavesTheOther() throws Exception {
        View settings = openAppSettings();
        // Deleting the account makes the server refuse the switch, so it goes back to green and
        // both stored preferences stay "y".
        api("user/deleteaccount", "userid", String.valueOf(me));
        settings.findViewById(R.id.btnPush).performClick();
        waitUntil(() -> icon(settings, R.id.btnPush) == R.drawable.ic_switch_green);
        assertEquals("y", RecipesApp.getInstance().getNotification());
        assertEquals("y", RecipesApp.getInstance().getVibration());
    }

    @Test
    public void privateAccountTurnsOnAndOff() throws Exception {
        View settings = openAppSettings();
        settings.findViewById(R.id.btnPrivacy).performClick();
        waitUntil(() -> "y".equals(RecipesApp.getInstance().getIsPrivacy()));
        assertEquals("y", stored("is_privacy"));
        assertEquals(R.drawable.ic_switch_green, icon(settings, R.id.btnPrivacy));
        settings.findViewById(R.id.btnPrivacy).performClick();
        waitUntil(() -> "n".equals(RecipesApp.getInstance().getIsPrivacy()));
        assertEquals("n", stored("is_privacy"));
    }

    @Test
    public void shareTogglesFlipWhatTheyShow() throws Exception {
        View screen = openShareSettings();
        long threads = volleyThreads();
        screen.findViewById(R.id.btnFacebook).performClick();
        // The toast confirms the server accepted the change; both share flags are then read back
        // from it.
        waitUntil(() -> "Successfully updated!!!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = api("user/sharesetting", "userid", String.valueOf(me));
        assertEquals("y", saved.getString("facebookshare"));
        assertEquals("y", saved.getString("twittershare"));
        assertEquals(R.drawable.ic_switch_green, icon(screen, R.id.btnFacebook));
        screen.findViewById(R.id.btnTwitter).performClick();
        // The latest toast already says success from the Facebook toggle, so the second toggle is
        // confirmed by polling the server instead.
        waitUntil(() -> {
            try {
                return api("user/sharesetting", "userid", String.valueOf(me)).getString("twittershare").equals("n");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(R.drawable.ic_switch_grey, icon(screen, R.id.btnTwitter));
        assertTrue(volleyThreads() < threads + 5); // the app's queue, not one per tap
    }

    @Test
    public void shareToggleAnsweredAfterLeavingTheScreen() throws Exception {
        View screen = openShareSettings();
        screen.findViewById(R.id.btnFacebook).performClick();
        // Leaving the screen before the answer arrives still yields the toast and the saved value.
        screen.findViewById(R.id.ivBack).performClick();
        waitUntil(() -> "Successfully updated!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("y", api("user/sharesetting", "userid", String.valueOf(me)).getString("facebookshare"));
    }

    @Test
    public void blockedUserIsUnblocked() throws Exception {
        int bo = signUp("bo");
        View settings = openAppSettings();
        // The block is made before the list opens, so the list loads one blocked user.
        api("user/block", "userid", String.valueOf(me), "touserid", String.valueOf(bo));
        Activity blocked = open(settings.findViewById(R.id.layout_block_users));
        assertTrue(blocked instanceof BlockUsers);
        RecyclerView list = (RecyclerView) blocked.findViewById(R.id.rvUsersList);
        waitUntil(() -> list.getChildCount() == 1);
        CheckBox box = (CheckBox) list.getChildAt(0).findViewById(R.id.chkFollowUnfollow);
        // A checked box marks a user who is blocked.
        assertTrue(box.isChecked());
        long threads = volleyThreads();
        box.performClick();
        // Waits for the box to be both visible and unchecked, not only unchecked.
        waitUntil(() -> box.getVisibility() == View.VISIBLE && !box.isChecked());
        assertEquals(0, api("user/blocklist", "userid", String.valueOf(me)).getJSONArray("block").length());
        assertTrue(volleyThreads() < threads + 5); // the app's queue, not one per tap
    }

    @Test
    public void unblockingAUserWhoLeftAsksOnce() throws Exception {
        int bo = signUp("bo");
        View settings = openAppSettings();
        api("user/block", "userid", String.valueOf(me), "touserid", String.valueOf(bo));
        Activity blocked = open(settings.findViewById(R.id.layout_block_users));
        RecyclerView list = (RecyclerView) blocked.findViewById(R.id.rvUsersList);
        waitUntil(() -> list.getChildCount() == 1);
        // Deleting the blocked user makes the unblock fail with "Unknown user", and the box is
        // checked again.
        api("user/deleteaccount", "userid", String.valueOf(bo));
        int toasts = ShadowToast.shownToastCount();
        CheckBox box = (CheckBox) list.getChildAt(0).findViewById(R.id.chkFollowUnfollow);
        box.performClick();
        waitUntil(() -> box.getVisibility() == View.VISIBLE && box.isChecked());
        assertEquals("Unknown user", ShadowToast.getTextOfLatestToast());
        // Exactly one new toast: setting the box back starts no second request.
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // the box set back asks nothing more
    }

    @Test
    public void termsOfServiceShowsItsPage() throws Exception {
        Activity page = open(openAppSettings().findViewById(R.id.layout_terms));
        assertTrue(page instanceof TermsOfServiceActivity);
        waitUntil(() -> text(page, R.id.tvContent).startsWith("By using Telsatra"));
    }

    @Test
    public void privacyPolicyShowsItsPage() throws Exception {
        Activity page = open(openAppSettings().findViewById(R.id.layout_privacy));
        assertTrue(page instanceof PrivacyPolicyActivity);
        waitUntil(() -> text(page, R.id.tvContent).startsWith("We keep your profile"));
    }

    @Test
    public void reachUsShowsItsPage() throws Exception {
        Activity page = open(openSettings(Constants.LOGIN_NORMAL).findViewById(R.id.layout_reachus));
        assertTrue(page instanceof ReachusActivity);
        waitUntil(() -> text(page, R.id.tvContent).contains("support@telsatra.example"));
    }

    @Test
    public void changePasswordRowOpensItsScreenForANormalSignIn() throws Exception {
        View row = openSettings(Constants.LOGIN_NORMAL).findViewById(R.id.layout_password);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertTrue(open(row) instanceof ChangePasswordActivity);
    }

    @Test
    public void changePasswordRowIsHiddenForASocialSignIn() throws Exception {
        assertEquals(View.GONE, openSettings(Constants.LOGIN_FACEBOOK).findViewById(R.id.layout_password).getVisibility());
    }

    @Test
    public void logOutGoesToSignIn() throws Exception {
        openSettings(Constants.LOGIN_NORMAL).findViewById(R.id.layout_signout).performClick();
        answerYes();
        waitUntil(() -> nextStarted(main) != null);
        assertEquals(SignInSignUpActivity.class.getName(), nextStarted(main));
        // Log out clears the stored login method and sets the user id to 0.
        assertNull(RecipesApp.pref.getString(Constants.LOGIN_WITH, null));
        assertEquals(0, RecipesApp.getInstance().getUserId());
    }

    @Test
    public void logOutRefusedByTheServerSaysSo() throws Exception {
        View settings = openSettings(Constants.LOGIN_NORMAL);
        // With the account gone, log out is refused: a snackbar says so and the stored login
        // method stays.
        api("user/deleteaccount", "userid", String.valueOf(me));
        settings.findViewById(R.id.layout_signout).performClick();
        answerYes();
        waitUntil(() -> main.findViewById(R.id.snackbar_text) != null);
        assertEquals(main.getString(R.string.unable_to_logout), ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(Constants.LOGIN_NORMAL, RecipesApp.pref.getString(Constants.LOGIN_WITH, null));
    }

    @Test
    public void deleteAccountGoesToSignIn() throws Exception {
        openAppSettings().findViewById(R.id.layout_delete_account).performClick();
        answerYes();
        waitUntil(() -> nextStarted(main) != null);
        assertEquals(SignInSignUpActivity.class.getName(), nextStarted(main));
        assertEquals("Your account has been deleted", ShadowToast.getTextOfLatestToast());
        // After deletion the server answers the profile request with code 404.
        assertEquals(404, api("user/profile", "userid", String.valueOf(me)).getInt("code"));
    }
}
