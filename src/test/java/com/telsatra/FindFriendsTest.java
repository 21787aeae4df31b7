/*
 * Tests the find-friends screen opened from the Discover toolbar's right action: its three pager
 * tabs, server search, follow checkboxes and paging. Setup builds a small follow graph so each
 * tab's content is known in advance. Several tests keep the test server busy with a half-sent
 * request via holdServer(), act while the app's own requests wait behind it, and call release() in
 * a finally block so the server never stays blocked. Others make requests fail by switching the
 * app's user id to one the server does not know, then restore it.
 */
package com.telsatra;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telsatra.activities.FindFriendsActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.fragments.FragmentFindFriendsList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindFriendsTest extends SocialTestBase {

    /**
     * cy's id is kept because followsCy() asks the server about ana's relation to cy.
     */
    private int me, cy;
    private FindFriendsActivity find;

    /** ana follows bo; cy and bo follow di, so di is the most popular and bo no suggestion for ana. */
    @Before
    public void openFindFriends() throws Exception {
        me = signUp("ana");
        int bo = signUp("bo");
        cy = signUp("cy");
        int di = signUp("di");
        // These follows put cy and di in ana's suggestions (bo is already followed), and di, with
        // two followers, at the top of the popular tab.
        api("user/follow", "userid", String.valueOf(me), "touserid", String.valueOf(bo));
        api("user/follow", "userid", String.valueOf(cy), "touserid", String.valueOf(di));
        api("user/follow", "userid", String.valueOf(bo), "touserid", String.valueOf(di));
        signInAs(me, "ana");
        MainActivity main = openMain();
        main.findViewById(R.id.tvTabDiscover).performClick();
        // An always-true wait lets the Discover page attach, so its toolbar's right action exists
        // before the tap.
        waitUntil(() -> true);
        main.findViewById(R.id.toolbar).findViewById(R.id.ivRightAction).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // FindFriendsActivity from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FindFriendsActivity.class.getName(), intent.getComponent().getClassName());
        find = Robolectric.buildActivity(FindFriendsActivity.class, intent).setup().get();
    }

    /** The root view of tab 0, 1 or 2, once its first answer has arrived. */
    private View tab(int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". Pages are
        // created as the pager needs them, hence the wait for the tag.
        String tag = "android:switcher:" + R.id.pager + ":" + position;
        waitUntil(() -> find.getSupportFragmentManager().findFragmentByTag(tag) != null);
        View root = find.getSupportFragmentManager().findFragmentByTag(tag).getView();
        waitUntil(() -> list(root).getAdapter() != null || root.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        return root;
    }

    private static RecyclerView list(View tab) {
        return (RecyclerView) tab.findViewById(R.id.rvItems);
    }

    private static void search(View tab, String text) {
        TextView field = (TextView) tab.findViewById(R.id.fragment_friends_list_et_search_friends);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void threeTabsListPeople() {
        View all = tab(0);
        // Tab 0 lists the three other users. The first row, bo, has its box checked because ana
        // follows him.
        assertTrue(((CheckBox) rows(all, R.id.rvItems, 3).getChildAt(0).findViewById(R.id.chkFollowUnfollow)).isChecked());
        assertEquals(2, rows(tab(1), R.id.rvItems, 2).getAdapter().getItemCount());
        assertEquals("di Cook", text(rows(tab(2), R.id.rvItems, 3).getChildAt(0), R.id.tvName));
    }

    @Test
    public void searchFindsUser() {
        View all = tab(0);
        search(all, "cy@mail.test"); // the e-mail: only the server's search matches it, not the local name filter
        assertEquals("cy Cook", text(rows(all, R.id.rvItems, 1).getChildAt(0), R.id.tvName));
    }

    @Test
    public void searchWithoutMatchSaysNoUser() {
        View popular = tab(2);
        search(popular, "zed");
        // An empty search answer raises the toast first, then the popular tab shows its own
        // no-data string and hides the list.
        waitUntil(() -> "No user found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(find.getString(R.string.no_popular_people_available), text(popular, R.id.tvNoData));
        assertEquals(View.GONE, list(popular).getVisibility());
    }

    private CheckBox followBox(View tab, int row) {
        return (CheckBox) list(tab).getChildAt(row).findViewById(R.id.chkFollowUnfollow);
    }

    /** Keeps the stand-in, which answers one request at a time, busy with a request still coming in. */
    private Socket holdServer() throws Exception {
        // Content-Length promises one body byte that is never sent, so the server waits on this
        // socket. The sleep gives it time to accept the connection before the app sends anything.
        Socket held = new Socket("localhost", server.port());
        held.getOutputStream().write("POST /web/api/user/list HTTP/1.1\r\nHost: localhost\r\nContent-Length: 1\r\n\r\n"
                .getBytes(StandardCharsets.UTF_8));
        Thread.sleep(200);
        return held;
    }

    /** Ends the held request, so the stand-in answers it and then the ones waiting behind it. */
    private static void release(Socket held) throws Exception {
        // Sending the missing byte completes the request. The read blocks until the server has
        // answered it, so later requests go through only after this one.
        held.getOutputStream().write('x');
        held.getInputStream().read();
        held.close();
    }

    @Test
    public void followAnswerReachesItsUserAfterAFilter() throws Exception {
        View suggested = tab(1);
        assertEquals("cy Cook", text(rows(suggested, R.id.rvItems, 2).getChildAt(1), R.id.tvName));
        Socket held = holdServer();
        try {
            // The follow request queues behind the held one. Filtering on cy then narrows the list
            // to a single row, moving cy from position 1 to 0 before the answer arrives.
            followBox(suggested, 1).performClick();
            ((TextView) suggested.findViewById(R.id.fragment_friends_list_et_search_friends)).setText("cy");
            waitUntil(() -> list(suggested).getAdapter().getItemCount() == 1);
        } finally {
            release(held);
        }
        // Once released, the server records the follow and the checked box must land on cy's new
        // row at position 0, not on whatever row now sits at position 1.
        waitUntil(() -> followsCy().equals("y"));
        waitUntil(() -> ((CheckBox) recycled(list(suggested), 0).findViewById(R.id.chkFollowUnfollow)).isChecked());
    }

    @Test
    public void failedFollowSetsTheBoxBack() throws Exception {
        View suggested = tab(1);
        rows(suggested, R.id.rvItems, 2);
        // A one-element array, so the anonymous observer can write a value the lambda below reads.
        int[] rebound = {-1};
        list(suggested).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                rebound[0] = start;
            }
        });
        // With the server stopped the follow request fails. The app then rebinds row 1, which the
        // observer sees as a range change starting at 1.
        server.stop();
        followBox(suggested, 1).performClick();
        waitUntil(() -> rebound[0] == 1); // bound again from its model, which the failure left unfollowed
    }

    @Test
    public void filterWhileTheNextPageLoads() throws Exception {
        // Eight more users plus bo, cy and di make eleven others, one more than a page. The
        // activity is rebuilt so its lists load with them.
        for (int i = 1; i <= 8; i++) {
            signUp("u" + i);
        }
        find = Robolectric.buildActivity(FindFriendsActivity.class, find.getIntent()).setup().get();
        View all = tab(0);
        waitUntil(() -> list(all).getAdapter().getItemCount() == 10);
        Socket held = holdServer();
        try {
            list(all).scrollToPosition(9); // the loading row is added and the next page asked for
            waitUntil(() -> {
                // Advances the main looper's clock by 100 ms on each poll, so delayed posts from
                // the scroll get to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Ten people plus the loading row.
                return list(all).getAdapter().getItemCount() == 11;
            });
            ((TextView) all.findViewById(R.id.fragment_friends_list_et_search_friends)).setText("cy");
            waitUntil(() -> list(all).getAdapter().getItemCount() == 1);
        } finally {
            release(held);
        }
        // After the late page arrives, the single filtered row still shows cy.
        assertEquals("cy Cook", text(recycled(list(all), 0), R.id.tvName));
    }

    @Test
    public void followAndUnfollowFromList() throws Exception {
        View suggested = tab(1);
        assertEquals("cy Cook", text(rows(suggested, R.id.rvItems, 2).getChildAt(1), R.id.tvName));
        // The thread count taken before the taps is compared at the end, to see that taps do not
        // start new request threads.
        long threads = volleyThreads();
        // The tap itself flips the box: wait for the app's answer (it rebinds the row) before the next tap.
        int[] answers = {0};
        list(suggested).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                answers[0]++;
            }
        });
        ((CheckBox) list(suggested).getChildAt(1).findViewById(R.id.chkFollowUnfollow)).performClick();
        // Counting rebinds makes each step wait for the app's own answer as well as the server's
        // state.
        waitUntil(() -> answers[0] == 1 && followsCy().equals("y"));
        waitUntil(() -> ((CheckBox) list(suggested).getChildAt(1).findViewById(R.id.chkFollowUnfollow)).isChecked());
        ((CheckBox) list(suggested).getChildAt(1).findViewById(R.id.chkFollowUnfollow)).performClick();
        waitUntil(() -> answers[0] == 2 && followsCy().equals("n"));
        waitUntil(() -> !((CheckBox) list(suggested).getChildAt(1).findViewById(R.id.chkFollowUnfollow)).isChecked());
        assertTrue(volleyThreads() < threads + 5); // the app's queue, not one per tap
    }

    /** 22 people besides ana, in pages of 10: a page that failed loads on the next scroll; a search pages through its own matches. */
    @Test
    public void listAndSearchPageThroughAllTheirRows() throws Exception {
        // 8 yy users, 11 zz users, plus bo, cy and di: 22 people besides ana. That is pages of 10,
        // 10 and 2.
        for (int i = 0; i < 8; i++) {
            signUp("yy" + i);
        }
        for (int i = 0; i <= 10; i++) {
            signUp("zz" + i);
        }
        // A fresh screen, so the first page is loaded with all 22 people present.
        find = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
        View all = tab(0);
        RecyclerView list = list(all);
        RecipesApp.getInstance().setUserId(me + 100); // no such user on the stand-in: the next page fails
        // lastRowText returns null on the loading row, which has no tvName, so the next page has
        // already been asked for, under the unknown id.
        assertNull(lastRowText(list, R.id.tvName)); // the loading row
        // After the failure the loading row is gone, leaving the first 10 rows, and the list
        // itself stays visible.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(View.VISIBLE, list.getVisibility());
        RecipesApp.getInstance().setUserId(me);
        // With the real id back, scrolling to the end retries the failed page. zz10, the last user
        // to sign up, ends the list.
        waitUntil(() -> "zz10 Cook".equals(lastRowText(list, R.id.tvName)));
        // One more scroll past the end must not start another request.
        lastRowText(list, R.id.tvName);
        assertEquals(22, list.getAdapter().getItemCount()); // past the last page no request and no loading row

        search(all, "zz");
        // Eleven users match zz. The first page of 10 starts at zz0, and the second page adds zz10
        // for 11 in all.
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && "zz0 Cook".equals(text(scrolledTo(list, 0), R.id.tvName)));
        waitUntil(() -> "zz10 Cook".equals(lastRowText(list, R.id.tvName)));
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyListArrivingAfterTheScreenClosedIsLeftAlone() throws Exception {
        // The controller is kept so the test can drive the activity's lifecycle.
        ActivityController<FindFriendsActivity> screen = Robolectric.buildActivity(FindFriendsActivity.class).setup();
        find = screen.get();
        tab(0);
        FragmentFindFriendsList people = (FragmentFindFriendsList) find.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // The screen is destroyed first, then a list answer from start 100 is handed to the
        // fragment. The test passes as long as handling it throws nothing.
        screen.pause().stop().destroy();
        people.requestCompleted(api("user/list", "userid", String.valueOf(me), "start", "100").toString(), "api_get_recipes_home");
    }

    /** ana's follow state towards cy, as the stand-in holds it. */
    private String followsCy() {
        try {
            // The profile answer gives "y" or "n" for isfollow.
            return api("user/profile", "userid", String.valueOf(me), "touserid", String.valueOf(cy)).getString("isfollow");
        } catch (Exception e) {
            // Wraps checked exceptions so this can run inside waitUntil lambdas.
            throw new AssertionError(e);
        }
    }
}
