/*
 * Tests the Home tab's two pages, recipes and moments: paging, pull-to-refresh, the grid/list
 * toggle, retrying failed pages, recycled row content and what happens after the activity is gone.
 * Recipes page by 20 and moments by 5, and scrolling to a page's last row asks for the next.
 * pull() fires the refresh listener the way a real pull would. reported() tallies adapter
 * notifications so a test can compare them with the item count. Failed requests come from
 * switching the app's user id to one the server does not know.
 */
package com.telsatra;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telsatra.activities.MainActivity;
import com.telsatra.fragments.MomentsFragment;
import com.telsatra.fragments.RecipesFragment;
import com.telsatra.model.RecipesModel;
import com.telsatra.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/** J14-J16: the Home tab's recipe and moment feeds. */
public class HomeFeedTest extends FeedTestBase {

    /** A pull on the swipe layout, as SwipeRefreshLayout reports it to its listener. */
    private static void pull(View swipe) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field, so reflection reaches it and
        // calls onRefresh directly.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** The row count that the adapter's notifications add up to, as RecyclerView follows them. */
    private static int[] reported(RecyclerView rv) {
        // Starts from the current count. A full change resets to the adapter's count, and inserts
        // and removes adjust it, so missed or extra notifications show as a mismatch.
        int[] rows = {count(rv)};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rows[0] = count(rv);
            }

            @Override
            public void onItemRangeInserted(int start, int n) {
                rows[0] += n;
            }

            @Override
            public void onItemRangeRemoved(int start, int n) {
                rows[0] -= n;
            }
        });
        return rows;
    }

    /** The recipe or moment name of a row, "" for the loading row. */
    /** bob's Soup and Sunset on ana's home, once both feeds show them. */
    private MainActivity homeWithOneRecipeAndOneMoment() throws Exception {
        int bob = signUp("bob");
        // Zero photos: the multipart post carries only the text fields.
        addRecipe(bob, "Soup", 0);
        api("recipe/addmoment", "userid", String.valueOf(bob), "name", "Sunset");
        MainActivity main = openHome("ana");
        waitUntil(() -> count(list(page(main, RecipesFragment.class), R.id.rvItems)) == 1
                && count(list(page(main, MomentsFragment.class), R.id.rvItems)) == 1);
        return main;
    }

    private static String name(View row) {
        // The loading row has no tvRecipeName, so it yields "".
        TextView name = (TextView) row.findViewById(R.id.tvRecipeName);
        return name == null ? "" : name.getText().toString();
    }

    @Test
    public void recipeFeedPagesAndRefreshes() throws Exception {
        int bob = signUp("bob");
        for (int i = 1; i <= 25; i++) {
            addRecipe(bob, "Dish " + i, 0);
        }
        MainActivity main = openHome("ana");
        RecipesFragment recipes = page(main, RecipesFragment.class);
        RecyclerView grid = list(recipes, R.id.rvItemsGrid);
        // 25 recipes, newest first, so the first page of 20 starts with Dish 25.
        waitUntil(() -> count(grid) == 20);
        assertEquals("Dish 25", ((TextView) row(grid, 0).findViewById(R.id.tvRecipeName)).getText().toString());

        int[] reported = reported(grid);
        row(grid, 19);
        waitUntil(() -> count(grid) == 25);
        // Laying out row 19 asks for the next page. The notifications must add up to exactly 25,
        // counting the loading row's insert and removal as zero net.
        assertEquals(25, reported[0]);
        assertEquals("Dish 1", ((TextView) row(grid, 24).findViewById(R.id.tvRecipeName)).getText().toString());

        addRecipe(bob, "Fresh dish", 0);
        pull(recipes.getView().findViewById(R.id.swipe_refresh_layout_grid));
        // A refresh drops back to a single page of 20 with the newest recipe, Fresh dish, on top.
        waitUntil(() -> count(grid) == 20 && ((TextView) row(grid, 0).findViewById(R.id.tvRecipeName)).getText().toString().equals("Fresh dish"));
    }

    @Test
    public void toggleSwitchesBothFeedsBetweenGridAndList() throws Exception {
        MainActivity main = homeWithOneRecipeAndOneMoment();
        View recipes = page(main, RecipesFragment.class).getView(), moments = page(main, MomentsFragment.class).getView();
        assertEquals(View.VISIBLE, recipes.findViewById(R.id.swipe_refresh_layout_grid).getVisibility());

        main.findViewById(R.id.ivViewToggle).performClick();
        // The toggle on the activity must switch both pages. The always-true wait drains the
        // looper first.
        waitUntil(() -> true);
        for (View v : new View[]{recipes, moments}) {
            assertEquals(View.VISIBLE, v.findViewById(R.id.swipe_refresh_layout_list).getVisibility());
            assertEquals(View.GONE, v.findViewById(R.id.swipe_refresh_layout_grid).getVisibility());
        }
        main.findViewById(R.id.ivViewToggle).performClick();
        waitUntil(() -> true);
        assertEquals(View.VISIBLE, moments.findViewById(R.id.swipe_refresh_layout_grid).getVisibility());
        assertEquals(View.GONE, recipes.findViewById(R.id.swipe_refresh_layout_list).getVisibility());
    }

    @Test
    public void momentFeedPagesByFiveAndRefreshes() throws Exception {
        int bob = signUp("bob");
        for (int i = 1; i <= 11; i++) {
            api("recipe/addmoment", "userid", String.valueOf(bob), "name", "Moment " + i);
        }
        MainActivity main = openHome("ana");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        MomentsFragment moments = page(main, MomentsFragment.class);
        RecyclerView grid = list(moments, R.id.rvItemsGrid);
        // 11 moments load as 5, then 10, then the 11th.
        waitUntil(() -> count(grid) == 5);
        int[] reported = reported(grid);
        row(grid, 4);
        waitUntil(() -> count(grid) == 10);
        assertEquals(10, reported[0]);
        row(grid, 9);
        // 10 moments and the loading row also count 11: wait for the last moment's own row.
        waitUntil(() -> count(grid) == 11 && row(grid, 10).findViewById(R.id.tvRecipeName) != null);
        assertEquals("Moment 1", ((TextView) row(grid, 10).findViewById(R.id.tvRecipeName)).getText().toString());

        api("recipe/addmoment", "userid", String.valueOf(bob), "name", "Fresh moment");
        pull(moments.getView().findViewById(R.id.swipe_refresh_layout_grid));
        // After the refresh only the first five remain, with the new moment first.
        waitUntil(() -> count(grid) == 5);
        assertEquals("Fresh moment", ((TextView) row(grid, 0).findViewById(R.id.tvRecipeName)).getText().toString());
    }

    @Test
    public void failedPagesLoadAgainAndAFailedRefreshStopsSpinning() throws Exception {
        int bob = signUp("bob");
        // 21 recipes and 11 moments: each feed needs more than one page to show everything.
        for (int i = 1; i <= 21; i++) {
            addRecipe(bob, "Dish " + i, 0);
        }
        for (int i = 1; i <= 11; i++) {
            api("recipe/addmoment", "userid", String.valueOf(bob), "name", "Moment " + i);
        }
        MainActivity main = openHome("ana");
        RecyclerView recipes = list(page(main, RecipesFragment.class), R.id.rvItemsGrid);
        RecyclerView moments = list(page(main, MomentsFragment.class), R.id.rvItemsGrid);
        waitUntil(() -> count(recipes) == 20 && count(moments) == 5);
        int ana = RecipesApp.getInstance().getUserId();
        RecipesApp.getInstance().setUserId(ana + 100); // no such user on the stand-in: each request fails
        row(recipes, 19);
        row(moments, 4);
        // Checked right after the scrolls: 20 recipes plus a loading row, and 5 moments plus a
        // loading row.
        assertEquals(21 + 6, count(recipes) + count(moments)); // each shows the loading row of its next page
        // The failed answers remove both loading rows.
        waitUntil(() -> count(recipes) == 20 && count(moments) == 5);
        // The moments grid's parent is its swipe layout. The refresh fails under the unknown id,
        // and its spinner must still stop.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) moments.getParent();
        pull(swipe);
        waitUntil(() -> !swipe.isRefreshing());

        RecipesApp.getInstance().setUserId(ana);
        // With the real id back, scrolling to the end loads the failed pages again until each
        // feed's oldest item closes its list.
        waitUntil(() -> name(row(recipes, count(recipes) - 1)).equals("Dish 1")
                && name(row(moments, count(moments) - 1)).equals("Moment 1"));
        assertEquals(21, count(recipes));
        assertEquals(11, count(moments));
    }

    @Test
    public void homePagesLeftBehindNoLongerFollowTheToggle() throws Exception {
        MainActivity main = homeWithOneRecipeAndOneMoment();
        // These views belong to the pages shown before the tab switch. Afterwards the toggle must
        // leave them untouched.
        View recipes = page(main, RecipesFragment.class).getView(), moments = page(main, MomentsFragment.class).getView();
        main.findViewById(R.id.tvTabDiscover).performClick();
        waitUntil(() -> true);
        main.findViewById(R.id.tvTabHome).performClick();
        waitUntil(() -> true);
        main.findViewById(R.id.ivViewToggle).performClick();
        waitUntil(() -> true);
        for (View v : new View[]{recipes, moments}) {
            assertEquals(View.GONE, v.findViewById(R.id.swipe_refresh_layout_list).getVisibility());
        }
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnRepostHeaderAndAvatar() throws Exception {
        int bob = signUp("bob"), ana = signUp("ana"), cy = signUp("cy");
        // A social sign-in with cy's e-mail gives cy an image URL on the test server, while bob
        // has none.
        api("user/loginviasocial", "type", "facebook", "typeid", "7", "email", "cy@mail.test",
                "imageurl", "http://localhost:" + server.port() + "/img/cy.png");
        api("recipe/addmoment", "userid", String.valueOf(cy), "name", "Sunset");
        api("recipe/addmoment", "userid", String.valueOf(bob), "name", "Rain");
        api("recipe/repostrecipe", "userid", String.valueOf(ana), "recipeid", addRecipe(bob, "Soup", 0));
        MainActivity main = openHome(ana, "ana");
        RecyclerView feed = list(page(main, RecipesFragment.class), R.id.rvItems);
        waitUntil(() -> count(feed) == 2);
        // Only the first feed entry carries the repost header. The second check goes through
        // recycled() and must find the header hidden.
        assertEquals(View.VISIBLE, recycled(feed, 0).findViewById(R.id.llRepostUserName).getVisibility());
        assertEquals(View.GONE, recycled(feed, 0, 1).findViewById(R.id.llRepostUserName).getVisibility());
        RecyclerView moments = list(page(main, MomentsFragment.class), R.id.rvItemsGrid);
        waitUntil(() -> count(moments) == 2);
        assertEquals(R.drawable.ic_user_in_grey_circle_bg, shownImage(recycled(moments, 1, 0).findViewById(R.id.ivUserImage)));
    }

    @Test
    public void closedHomeNoLongerFollowsLikes() throws Exception {
        addRecipe(signUp("bob"), "Soup", 0);
        signInAs(signUp("ana"), "ana");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        RecyclerView grid = list(page(home.get(), RecipesFragment.class), R.id.rvItemsGrid);
        waitUntil(() -> count(grid) == 1);
        row(grid, 0).performClick();
        // The model is read from the unparcelled intent, so the test holds the object the feed
        // passed along.
        RecipesModel soup = (RecipesModel) next(home.get()).getSerializableExtra("model");
        home.destroy();
        // The home screen is already destroyed, so this like broadcast for index 0 must not reach
        // the model, which keeps its count of "0".
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(
                new Intent("like").putExtra("index", 0).putExtra("count", 9));
        assertEquals("0", soup.getLikeCount());
    }

    @Test
    public void emptyFeedsShowTheNoDataText() throws Exception {
        MainActivity main = openHome("ana");
        // With no posts at all, both pages end up showing their no-data text.
        for (Class<? extends Fragment> c : java.util.List.of(RecipesFragment.class, MomentsFragment.class)) {
            View noData = page(main, c).getView().findViewById(R.id.tvNoData);
            waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        }
    }
}
