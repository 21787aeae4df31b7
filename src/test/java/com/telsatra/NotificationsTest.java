/*
 * Drives MainActivity's notifications tab against the server the api helper calls. Each test first
 * creates users and their follows, likes and comments through the API. It then signs in as ana,
 * opens page 0 (Following) or 1 (You) of the tab's ViewPager, and polls the page's RecyclerView
 * before reading rows. The fields me, bo and cy come from users() and main from openPage, so the
 * users must exist before a page is opened. The tests cover row texts, paging in steps of 20,
 * opening a post or a profile from a row, and accepting or rejecting follow requests, also on
 * recycled rows.
 */
package com.telsatra;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsatra.activities.MainActivity;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.fragments.ProfileFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications (jobs.md section E): the Following and You tabs of MainActivity's notifications tab. */
@Config(qualifiers = "h1200dp")
public class NotificationsTest extends AppTestBase {

    /**
     * Set by users(); every test calls it, either directly or through followRequestsFromBoAndCy,
     * before reading these ids.
     */
    private int me, bo, cy;
    /**
     * Assigned only inside openPage(int), so it is null until a page has been opened.
     */
    private MainActivity main;

    private void users() throws Exception {
        me = signUp("ana");
        bo = signUp("bo");
        cy = signUp("cy");
    }

    /** ana's account made private, then bo and cy asking to follow: the You page with their two requests. */
    private RecyclerView followRequestsFromBoAndCy() throws Exception {
        users();
        // With privacy set to "y", the follows below arrive as requests that the You page shows
        // with Accept and Reject buttons.
        api("user/privacy", "userid", String.valueOf(me), "is_privacy", "y");
        api("user/follow", "userid", String.valueOf(bo), "touserid", String.valueOf(me));
        api("user/follow", "userid", String.valueOf(cy), "touserid", String.valueOf(me));
        // Two rows are expected, one request each from bo and cy; tests read row 0 as cy's, the
        // later request.
        RecyclerView list = openPage(1, 2);
        return list;
    }

    /** The notifications tab, then its page 0 (Following) or 1 (You) once the list has its n rows. */
    private RecyclerView openPage(int page, int n) {
        RecyclerView list = openPage(page);
        // The adapter can be set before the data arrives, so the wait also needs exactly n rows.
        // getChildCount counts only rows laid out on screen, so all n rows must fit in the visible
        // list.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == n);
        return list;
    }

    /** The notifications tab, then the list of its page 0 (Following) or 1 (You) once the page is shown. */
    private RecyclerView openPage(int page) {
        signInAs(me, "ana");
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab is clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTabNotifications).performClick();
        // The pager exists only once the notifications fragment is shown, so it is looked up after
        // this wait rather than straight after the click.
        waitUntil(() -> main.findViewById(R.id.pager) != null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(page).performClick();
        // The adapter is asked for the fragment at this position to reach its list; its view may
        // not exist yet, hence the wait below.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        waitUntil(() -> fragment.getView() != null);
        return (RecyclerView) fragment.getView().findViewById(R.id.rvUsersList);
    }

    /**
     * i counts from the first row on screen, not from the adapter's first item; these tests read
     * the list at its top.
     */
    private static View row(RecyclerView list, int i) {
        return list.getChildAt(i);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the new recipe's id as the API sends it, a String, ready to pass as a recipeid
     * parameter.
     */
    private String recipe(int user, String name) throws Exception {
        return api("recipe/addrecipe", "userid", String.valueOf(user), "name", name).getString("recipeid");
    }

    @Test
    public void followingTabListsWhatFollowedCooksDid() throws Exception {
        users();
        api("user/follow", "userid", String.valueOf(me), "touserid", String.valueOf(bo));
        String soup = recipe(cy, "Soup");
        api("recipe/likerecipe", "userid", String.valueOf(bo), "recipeid", soup);
        api("user/follow", "userid", String.valueOf(bo), "touserid", String.valueOf(cy));
        // ana does not follow cy, so cy's like of ana's recipe must not reach Following; the page
        // is expected to hold only bo's two actions.
        api("recipe/likerecipe", "userid", String.valueOf(cy), "recipeid", recipe(me, "Mine"));
        RecyclerView list = openPage(0, 2);
        // Rows run newest first: bo followed cy after liking Soup, so the follow is row 0 and the
        // like row 1.
        assertEquals("bo", text(row(list, 0), R.id.tvName));
        assertEquals("started following cy Cook", text(row(list, 0), R.id.tvMsg));
        assertEquals("liked cy Cook's recipe \"Soup\"", text(row(list, 1), R.id.tvMsg));
    }

    @Test
    public void youTabListsWhatOthersDidToMe() throws Exception {
        users();
        String soup = recipe(me, "Soup");
        api("user/follow", "userid", String.valueOf(bo), "touserid", String.valueOf(me));
        api("recipe/recipecomment", "userid", String.valueOf(cy), "recipeid", soup, "comment", "Yum");
        // cy's comment came after bo's follow, so it is row 0 and the follow is row 1.
        RecyclerView list = openPage(1, 2);
        assertEquals("cy", text(row(list, 0), R.id.tvName));
        assertEquals("commented on your recipe \"Soup\": Yum", text(row(list, 0), R.id.tvMsg));
        assertEquals("started following you", text(row(list, 1), R.id.tvMsg));
    }

    /** Each tab gets 21 comments: a page of 20, then the last row; a page that failed loads on the next scroll. */
    @Test
    public void tabsPageToTheirLastRowAndStop() throws Exception {
        users();
        api("user/follow", "userid", String.valueOf(me), "touserid", String.valueOf(bo));
        // Soup is ana's, so comments on it go to You; Pie is cy's, and comments on it reach
        // Following only because ana follows bo.
        String soup = recipe(me, "Soup"), pie = recipe(cy, "Pie");
        // 21 comments on each recipe are one more than a page of 20, so each tab needs a second
        // page holding exactly one row.
        for (int i = 0; i < 21; i++) {
            api("recipe/recipecomment", "userid", String.valueOf(bo), "recipeid", soup, "comment", "Yum " + i);
            api("recipe/recipecomment", "userid", String.valueOf(bo), "recipeid", pie, "comment", "Yum " + i);
        }
        // Rows run newest first, so the oldest comment, "Yum 0", is each tab's last row; index 0
        // is for Following and index 1 for You.
        String[] last = {"commented on cy Cook's recipe \"Pie\": Yum 0", "commented on your recipe \"Soup\": Yum 0"};
        for (int page = 0; page < 2; page++) {
            RecyclerView list = openPage(page);
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
            // The id is switched before the scroll below, so the request for the second page goes
            // out with it.
            RecipesApp.getInstance().setUserId(me + 100); // no such user on the stand-in: the next page fails
            assertNull(lastRowText(list, R.id.tvMsg)); // the loading row of the next page
            // After the failure the loading row is removed and the count falls back to 20, with
            // nothing added.
            waitUntil(() -> list.getAdapter().getItemCount() == 20);
            // The real id is restored before the next attempt, so the retried page can load.
            RecipesApp.getInstance().setUserId(me);
            String end = last[page];
            // The wait ends only when the last row shows the oldest comment, that is the 21st
            // item.
            waitUntil(() -> end.equals(lastRowText(list, R.id.tvMsg)));
            // Reaching the end once more gives the list a chance to ask for a third page, which
            // the count check below rules out.
            lastRowText(list, R.id.tvMsg);
            assertEquals(21, list.getAdapter().getItemCount()); // past the last page no request and no loading row
        }
    }

    @Test
    public void rowOpensItsPostAndItsUser() throws Exception {
        users();
        api("recipe/likerecipe", "userid", String.valueOf(bo), "recipeid", recipe(me, "Soup"));
        RecyclerView list = openPage(1, 1);
        // Robolectric records the started intent instead of launching it, so the detail activity
        // is built by hand from that intent.
        row(list, 0).findViewById(R.id.post_image).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(RecipeDetailActivity.class, intent).setup().get();
        // The name is filled in after the recipe loads, so the test polls for "Soup" instead of
        // reading it at once.
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.tvItemName).equals("Soup"));

        row(list, 0).findViewById(R.id.tvName).performClick();
        // The profile is expected to take the place of the notifications fragment in the tab
        // host's content frame.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof ProfileFragment);
        // The app keeps the other user's id as a String, hence the String.valueOf.
        assertEquals(String.valueOf(bo), RecipesApp.getInstance().getOtherUserId());
    }

    @Test
    public void followRequestsToAPrivateAccountAreAcceptedOrRejected() throws Exception {
        RecyclerView list = followRequestsFromBoAndCy();
        // cy asked after bo, so cy's request is row 0 and bo's is row 1.
        View fromCy = row(list, 0), fromBo = row(list, 1);
        assertEquals(View.VISIBLE, fromCy.findViewById(R.id.btnAccept).getVisibility());
        // Counted before the taps, so the check at the end shows how many threads the two taps
        // added.
        long threads = volleyThreads();
        // The reject is tapped straight after the accept, before either answer is back, so both
        // requests are in flight together.
        fromCy.findViewById(R.id.btnAccept).performClick();
        fromBo.findViewById(R.id.btnReject).performClick();
        waitUntil(() -> fromCy.findViewById(R.id.tvAcceptedRejected).getVisibility() == View.VISIBLE
                && fromBo.findViewById(R.id.tvAcceptedRejected).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.accepted), text(fromCy, R.id.tvAcceptedRejected));
        assertEquals("Rejected", text(fromBo, R.id.tvAcceptedRejected));
        assertEquals(View.GONE, fromCy.findViewById(R.id.btnAccept).getVisibility());
        // The server must list cy alone as a follower: the accept added cy and the reject left bo
        // out.
        JSONArray followers = api("user/followers", "userid", String.valueOf(me)).getJSONArray("followers");
        assertEquals(1, followers.length());
        assertEquals(cy, followers.getJSONObject(0).getInt("userid"));
        assertTrue(volleyThreads() < threads + 5); // the app's queue, not one per tap
    }

    @Test
    public void recycledRequestRowsSayAcceptedOrRejected() throws Exception {
        RecyclerView list = followRequestsFromBoAndCy();
        row(list, 1).findViewById(R.id.btnReject).performClick();
        waitUntil(() -> row(list, 1).findViewById(R.id.tvAcceptedRejected).getVisibility() == View.VISIBLE);
        // The accept is tapped on this rebound view, so its answer has to land on the request the
        // view now shows.
        View request = recycled(list, 1, 0); // bo's rejected row, now cy's request
        request.findViewById(R.id.btnAccept).performClick();
        waitUntil(() -> request.findViewById(R.id.tvAcceptedRejected).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.accepted), text(request, R.id.tvAcceptedRejected));
        // A second rebind must still show Accepted, so the state has to come from the row's data
        // and not only from the view.
        assertEquals(main.getString(R.string.accepted), text(recycled(list, 1, 0), R.id.tvAcceptedRejected));
    }

    @Test
    public void recycledRowWithoutAvatarShowsThePlaceholder() throws Exception {
        users();
        // A social login with an image URL on the local server gives an account an avatar; bo sets
        // no image.
        api("user/loginviasocial", "type", "facebook", "typeid", "7", "email", "cy@mail.test",
                "imageurl", "http://localhost:" + server.port() + "/img/cy.png");
        String soup = recipe(me, "Soup");
        api("recipe/likerecipe", "userid", String.valueOf(cy), "recipeid", soup);
        api("recipe/likerecipe", "userid", String.valueOf(bo), "recipeid", soup);
        // bo's like came after cy's, so bo is row 0 and cy row 1.
        RecyclerView list = openPage(1, 2);
        assertEquals("bo", text(row(list, 0), R.id.tvName));
        // cy's row view, which showed a picture, is rebound to bo, who has none, and must show the
        // grey placeholder instead of the old picture.
        assertEquals(R.drawable.ic_user_in_grey_circle_bg, shownImage(recycled(list, 1, 0).findViewById(R.id.profile_image)));
    }

    @Test
    public void acceptingAWithdrawnRequestSaysSomethingWentWrong() throws Exception {
        users();
        api("user/privacy", "userid", String.valueOf(me), "is_privacy", "y");
        api("user/follow", "userid", String.valueOf(bo), "touserid", String.valueOf(me));
        RecyclerView list = openPage(1, 1);
        // A second follow from bo while the row is already on screen; the test treats it as
        // withdrawing the request, so the accept below points to a request that is gone.
        api("user/follow", "userid", String.valueOf(bo), "touserid", String.valueOf(me));
        row(list, 0).findViewById(R.id.btnAccept).performClick();
        waitUntil(() -> main.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // After the error the Accept button stays visible, so the request can still be answered.
        assertTrue(row(list, 0).findViewById(R.id.btnAccept).getVisibility() == View.VISIBLE);
    }
}
