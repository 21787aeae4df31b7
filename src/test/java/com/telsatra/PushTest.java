/*
 * Robolectric tests that feed a push message to the app as a broadcast, run the service it starts,
 * and check the notifications it posts and the screen each one opens. signIn creates two users,
 * signs in the first and stores her notification preference. push turns its arguments into the
 * message, checks that GCMIntentService was started, runs it and returns what the notification
 * manager holds. tap requires exactly one notification and builds the activity its content intent
 * names. Each test calls signIn before push or tap, because the stored preference decides whether
 * anything is posted.
 */
package com.telsatra;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telsatra.activities.CommentActivity;
import com.telsatra.activities.ContestListActivity;
import com.telsatra.activities.FollowersFromProfile;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.activities.RecipesWebviewActivity;
import com.telsatra.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowSystemClock.advanceBy;

/** Push (jobs.md J54): a GCM message through GcmBroadcastReceiver and GCMIntentService, then a tap on its notification. */
public class PushTest extends AppTestBase {

    /**
     * Ids from signUp for the signed-in user and the second user; only set by signIn, so they are
     * read only after it runs.
     */
    private int me, bo;

    /** Signs ana in as SignInFragment stores her, with her notification preference. */
    private void signIn(String notification) throws Exception {
        me = signUp("ana");
        bo = signUp("bo");
        signInAs(me, "ana");
        // Written after signInAs, so this value replaces whatever sign-in stored; "n" is how the
        // test with push turned off stops every notification, while vibration stays "y" in every
        // test.
        RecipesApp.pref.edit().putString(Constants.LOGIN_USER_NOTIFICATION, notification)
                .putString(Constants.LOGIN_USER_VIBRATION, "y").commit();
    }

    /** Delivers a GCM message with these extras as the device would; answers the notifications then shown. */
    private static List<Notification> push(String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments are read as key/value pairs: ("type", "likepost", "postid", "7") gives
        // type=likepost and postid=7; an odd count makes the last key read past the array and
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(message);
        waitUntil(() -> true);
        // The shadow application records services instead of running them, and this call takes the
        // oldest recorded start; if the receiver started none it is null and the next line throws
        // NullPointerException.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        // Builds the service from the captured intent and runs handleIntent on the test thread, so
        // its notifications are posted before the next line reads them.
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
        // Returns every notification still posted, not only this message's, so later pushes in one
        // test also return the earlier ones, which the last test relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the one notification shown and builds the screen it opens. */
    private static Activity tap(String... extras) throws Exception {
        List<Notification> shown = push(extras);
        // Exactly one is required, so each tap test sends a single message.
        assertEquals(1, shown.size());
        // The saved intent is the activity intent wrapped in the notification's PendingIntent; its
        // component names the screen and its extras carry the target.
        Intent intent = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // Robolectric does not launch the intent by itself, so the named class is built with that
        // intent, just as a real tap would start it.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void likeOpensTheRecipe() throws Exception {
        signIn("y");
        // The recipe id comes from the server's answer, so the push points at a recipe that exists
        // there.
        String soup = api("recipe/addrecipe", "userid", String.valueOf(me), "name", "Soup").getString("recipeid");
        Activity detail = tap("type", "likepost", "postid", soup, "fromuserid", String.valueOf(bo), "message", "bo liked your recipe");
        assertTrue(detail instanceof RecipeDetailActivity);
        // The recipe name arrives with a later answer, so it is polled instead of asserted at
        // once.
        waitUntil(() -> text(detail, R.id.tvItemName).equals("Soup"));
    }

    @Test
    public void commentOpensTheRecipesComments() throws Exception {
        signIn("y");
        String soup = api("recipe/addrecipe", "userid", String.valueOf(me), "name", "Soup").getString("recipeid");
        // The comment is stored before the tap, so the list that opens has exactly one row.
        api("recipe/recipecomment", "userid", String.valueOf(bo), "recipeid", soup, "comment", "Yum");
        Activity comments = tap("type", "commentpost", "postid", soup, "message", "bo commented");
        assertTrue(comments instanceof CommentActivity);
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.rvComments);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Yum", ((TextView) list.getChildAt(0).findViewById(R.id.tvComment)).getText().toString());
    }

    @Test
    public void followOpensMyFollowers() throws Exception {
        signIn("y");
        api("user/follow", "userid", String.valueOf(bo), "touserid", String.valueOf(me));
        Activity main = tap("type", "followyou", "fromuserid", String.valueOf(bo), "message", "bo follows you");
        assertTrue(main instanceof MainActivity);
        // On a follow push MainActivity itself starts FollowersFromProfile; the test takes that
        // recorded start and builds the followers screen from it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FollowersFromProfile.class.getName(), next.getComponent().getClassName());
        Activity followers = Robolectric.buildActivity(FollowersFromProfile.class, next).setup().get();
        RecyclerView list = (RecyclerView) followers.findViewById(R.id.rvUsersList);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("@ bo", ((TextView) list.getChildAt(0).findViewById(R.id.tvNickname)).getText().toString());
    }

    @Test
    public void momentLikeOpensHomeOnMoments() throws Exception {
        signIn("y");
        // The postid is not checked against anything here; only the pager position, page 1, is
        // asserted.
        Activity main = tap("type", "likemomment", "postid", "1", "message", "bo liked your moment");
        assertTrue(main instanceof MainActivity);
        waitUntil(() -> main.findViewById(R.id.pager) != null);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void followRequestOpensTheYouNotifications() throws Exception {
        signIn("y");
        // Privacy is on before the follow, so the follow becomes a request, which is what shows
        // the accept button.
        api("user/privacy", "userid", String.valueOf(me), "is_privacy", "y");
        api("user/follow", "userid", String.valueOf(bo), "touserid", String.valueOf(me));
        Activity main = tap("type", "followyouprivacy", "fromuserid", String.valueOf(bo), "message", "bo wants to follow you");
        waitUntil(() -> main.findViewById(R.id.pager) != null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // Asks the adapter for the fragment of page 1, the page the pager was moved to.
        Fragment you = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        waitUntil(() -> you.getView() != null);
        RecyclerView list = (RecyclerView) you.getView().findViewById(R.id.rvUsersList);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btnAccept).getVisibility());
    }

    @Test
    public void contestOpensTheContestList() throws Exception {
        signIn("y");
        Activity contests = tap("type", "endcontest", "message", "Summer Salad Challenge has ended");
        assertTrue(contests instanceof ContestListActivity);
        RecyclerView list = (RecyclerView) contests.findViewById(R.id.rvContests);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // A back press on the contest screen opened from a notification starts MainActivity, which
        // nextStarted reads.
        contests.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(contests));
    }

    @Test
    public void adminLinkOpensItsPage() throws Exception {
        signIn("y");
        Activity page = tap("type", "adminnotification", "title", "News", "link", "http://localhost:8080/img/news.png");
        assertTrue(page instanceof RecipesWebviewActivity);
        assertEquals("http://localhost:8080/img/news.png",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void noNotificationWhenPushIsTurnedOff() throws Exception {
        signIn("n");
        // The service still runs, but with the preference "n" the notification manager holds
        // nothing.
        assertEquals(0, push("type", "likepost", "postid", "1", "message", "bo liked your recipe").size());
    }

    @Test
    public void eachNotificationKeepsItsOwnTargetAndSignedOutPushOpensSignIn() throws Exception {
        signIn("y");
        String soup = api("recipe/addrecipe", "userid", String.valueOf(me), "name", "Soup").getString("recipeid");
        String pie = api("recipe/addrecipe", "userid", String.valueOf(me), "name", "Pie").getString("recipeid");
        push("type", "likepost", "postid", soup, "fromuserid", String.valueOf(bo), "message", "bo liked your Soup");
        // Moving the clock a second between pushes gives the three notifications distinct post
        // times.
        advanceBy(Duration.ofSeconds(1));
        push("type", "likepost", "postid", pie, "fromuserid", String.valueOf(bo), "message", "bo liked your Pie");
        advanceBy(Duration.ofSeconds(1));
        // Clearing the preferences signs the user out before the third push, which then targets
        // the sign-in screen.
        RecipesApp.pref.edit().clear().commit();
        List<Notification> shown = push("type", "likepost", "postid", soup, "message", "bo liked your recipe");
        // Each content intent is reduced to its simple class name (the greedy pattern drops
        // everything through the last dot) and its recipe_id extra, then sorted, so posting order
        // does not matter; the sign-in intent carries no recipe_id, hence "null". Ids are compared
        // as strings, so the expected text assumes Soup's id sorts before Pie's.
        assertEquals("RecipeDetailActivity " + soup + ",RecipeDetailActivity " + pie + ",SignInSignUpActivity null", shown.stream()
                .map(n -> shadowOf(n.contentIntent).getSavedIntent())
                .map(i -> i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra("recipe_id"))
                .sorted().collect(Collectors.joining(",")));
    }
}
