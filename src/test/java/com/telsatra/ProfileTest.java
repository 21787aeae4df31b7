/*
 * Checks the profile screens inside MainActivity and ProfileActivity against seeded data: two
 * accounts, three recipes and three favourites, with me signed in. Helpers reach bo's profile
 * either from the avatar on the home feed or from the author row of the recipe screen, read the
 * label of the Post tab, scroll a grid until every page has come, and watch an adapter for inserts
 * that go past its item count. The tests cover follow and unfollow, a follow request to a private
 * account, block, a follow that fails after the profile is left, paging and reloading posts and
 * tasty recipes, receiver counts after the profile is shown again, and the grid and list switch.
 */
package com.telsatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsatra.activities.MainActivity;
import com.telsatra.activities.ProfileActivity;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.fragments.PostsProfileFragment;
import com.telsatra.fragments.ProfileFragment;
import com.telsatra.fragments.RecipesFragment;
import com.telsatra.fragments.SettingFragment;
import com.telsatra.fragments.TastyRecipesProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends SocialTestBase {

    /**
     * Ids of the two seeded accounts; seed signs in as me.
     */
    private int me, bo;

    /** ana posted a recipe, then bo two; ana keeps bo's second as tasty, bo his first and ana's. */
    @Before
    public void seed() throws Exception {
        me = signUp("ana");
        bo = signUp("bo");
        // Created in this order, bo's second recipe is the newest, and the feed helpers tap the
        // card at position 0.
        String soup = api("recipe/addrecipe", "userid", String.valueOf(me), "name", "Soup").getString("recipeid");
        String first = api("recipe/addrecipe", "userid", String.valueOf(bo), "name", "Pancakes").getString("recipeid");
        String second = api("recipe/addrecipe", "userid", String.valueOf(bo), "name", "Waffles").getString("recipeid");
        // After these favourites, me has one tasty recipe and one post, and bo has two of each;
        // the tests expect these counts.
        api("recipe/favouriterecipe", "userid", String.valueOf(me), "recipeid", second);
        api("recipe/favouriterecipe", "userid", String.valueOf(bo), "recipeid", first);
        api("recipe/favouriterecipe", "userid", String.valueOf(bo), "recipeid", soup);
        signInAs(me, "ana");
    }

    /** bo's profile, opened from the avatar of the newest card of the home feed. */
    private View boFromFeed(MainActivity main) {
        View feed = shown(main, RecipesFragment.class).getView();
        // All three seeded recipes are waited for before card 0's avatar is tapped.
        rows(feed, R.id.rvItemsGrid, 3).getChildAt(0).findViewById(R.id.ivUserImage).performClick();
        // From the feed, the profile opens as a fragment inside MainActivity, not as a new
        // activity.
        View profile = shown(main, ProfileFragment.class).getView();
        waitUntil(() -> text(profile, R.id.tvUserName).equals("bo Cook"));
        return profile;
    }

    /** bo's profile, opened from his name on the recipe screen; he may turn private meanwhile. */
    private View boFromRecipeScreen(boolean turnPrivate) throws Exception {
        MainActivity main = openMain();
        View feed = shown(main, RecipesFragment.class).getView();
        // Tapping the card body, not the avatar, starts RecipeDetailActivity, which is built here
        // from MainActivity's Intent.
        rows(feed, R.id.rvItemsGrid, 3).getChildAt(0).findViewById(R.id.llGridItem).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        RecipeDetailActivity recipe = Robolectric.buildActivity(RecipeDetailActivity.class, detail).setup().get();
        // Privacy is turned on after the recipe screen has loaded but before the profile is asked
        // for, so the profile loads with privacy already set.
        if (turnPrivate) {
            api("user/privacy", "userid", String.valueOf(bo), "is_privacy", "y");
        }
        recipe.findViewById(R.id.llUserInfo).performClick();
        Intent intent = shadowOf(recipe).getNextStartedActivity();
        // From the recipe screen, the author row opens a separate ProfileActivity.
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        View profile = shown(activity, ProfileFragment.class).getView();
        waitUntil(() -> text(profile, R.id.tvUserName).equals("bo Cook"));
        return profile;
    }

    private static String postTab(View profile) {
        // The TabLayout's first child is its strip of tabs, and the strip's first child is the
        // Post tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.tabLayout)).getChildAt(0);
        ViewGroup tab = (ViewGroup) strip.getChildAt(0);
        // The tab holds its label among other views, so the first TextView child is returned, or
        // null if there is none.
        for (int i = 0; i < tab.getChildCount(); i++) {
            if (tab.getChildAt(i) instanceof TextView) {
                return ((TextView) tab.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void otherUsersProfileFromFeed() {
        MainActivity main = openMain();
        View profile = boFromFeed(main);
        assertEquals("Follow", text(profile, R.id.btnEditOrFollow));
        assertEquals("Block", text(profile, R.id.btnBlock));
        // On another user's profile the right-hand icon, which opens Settings on one's own
        // profile, is invisible.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.ivRightAction).getVisibility());
        // bo's two posts and two tasty recipes, from seed.
        rows(shown(main, PostsProfileFragment.class).getView(), R.id.rvItemsGrid, 2);
        rows(shown(main, TastyRecipesProfileFragment.class).getView(), R.id.rvItemsGrid, 2);
    }

    @Test
    public void followAndUnfollowFromProfile() throws Exception {
        View profile = boFromRecipeScreen(false);
        // Baseline taken before the two taps, for the bound checked at the end.
        long threads = volleyThreads();
        profile.findViewById(R.id.btnEditOrFollow).performClick();
        waitUntil(() -> text(profile, R.id.btnEditOrFollow).equals("Unfollow"));
        assertEquals("You are now following bo Cook", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.btnEditOrFollow).performClick();
        waitUntil(() -> text(profile, R.id.btnEditOrFollow).equals("Follow"));
        // After the unfollow, isfollow is read back from the server, so the change is confirmed
        // beyond the button label.
        assertEquals("n", api("user/profile", "userid", String.valueOf(me), "touserid", String.valueOf(bo)).getString("isfollow"));
        assertTrue(volleyThreads() < threads + 5); // the app's queue, not one per tap
    }

    @Test
    public void followRequestToPrivateAccountIsPending() throws Exception {
        View profile = boFromRecipeScreen(true);
        profile.findViewById(R.id.btnEditOrFollow).performClick();
        // With privacy on, the tap sends a request instead of following: the label stays Follow
        // and the server records p.
        waitUntil(() -> "Follow request sent to bo Cook".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Follow", text(profile, R.id.btnEditOrFollow));
        assertEquals("p", api("user/profile", "userid", String.valueOf(me), "touserid", String.valueOf(bo)).getString("isfollow"));
    }

    @Test
    public void followFailingAfterLeavingTheProfileSaysSo() throws Exception {
        MainActivity main = openMain();
        View profile = boFromFeed(main);
        // Deleting bo's account makes the next follow fail; back is pressed before the answer
        // comes, so the failure arrives after the profile is gone and must still show the toast.
        api("user/deleteaccount", "userid", String.valueOf(bo));
        profile.findViewById(R.id.btnEditOrFollow).performClick();
        main.onBackPressed();
        waitUntil(() -> main.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void blockAndUnblockFromProfile() throws Exception {
        View profile = boFromFeed(openMain());
        profile.findViewById(R.id.btnBlock).performClick();
        waitUntil(() -> text(profile, R.id.btnBlock).equals("Unblock"));
        // isblock is read back from the server to confirm the block.
        assertEquals("y", api("user/profile", "userid", String.valueOf(me), "touserid", String.valueOf(bo)).getString("isblock"));
        profile.findViewById(R.id.btnBlock).performClick();
        waitUntil(() -> text(profile, R.id.btnBlock).equals("Block"));
    }

    @Test
    public void ownProfileWithPostsAndTastyRecipes() {
        MainActivity main = openMain();
        main.findViewById(R.id.tvTabYou).performClick();
        View profile = shown(main, ProfileFragment.class).getView();
        waitUntil(() -> text(profile, R.id.tvUserName).equals("ana Cook"));
        assertEquals("Edit Profile", text(profile, R.id.btnEditOrFollow));
        // The Post tab counts me's single post, the Soup recipe from seed.
        assertEquals("Post (1)", postTab(profile));
        rows(shown(main, PostsProfileFragment.class).getView(), R.id.rvItemsGrid, 1);
        rows(shown(main, TastyRecipesProfileFragment.class).getView(), R.id.rvItemsGrid, 1);
    }

    /** Scrolls the grid under root to its end, again as each page comes, until it holds count rows. */
    private static RecyclerView pageToEnd(View root, int count) {
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.rvItemsGrid);
        waitUntil(() -> {
            if (grid.getAdapter() != null) {
                // Scrolling to the last row asks for the next page; with no adapter yet, the round
                // only waits.
                grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            }
            // 100 ms of main-looper time lets a page that has come be applied before the count is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == count;
        });
        return grid;
    }

    /** Watches the grid's adapter; the flag turns true once it tells the grid of a row past its end. */
    private static boolean[] toldPastEnd(View root) {
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.rvItemsGrid);
        // Observing starts only once the first page of 20 is shown, so only inserts from later
        // pages are checked.
        holds(root, R.id.rvItemsGrid, 20);
        boolean[] past = {false};
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // The flag is set when an insert reaches past the adapter's current count, for
                // example start 40 and count 5 while the adapter still reports 40, which means the
                // insert was announced before the data grew.
                past[0] |= start + count > grid.getAdapter().getItemCount();
            }
        });
        return past;
    }

    @Test
    public void ownPostsPageToTheEndAndReloadFromTheTop() throws Exception {
        // 44 more dishes plus Soup from seed give 45 own posts, more than the first page of 20.
        for (int i = 1; i <= 44; i++) {
            api("recipe/addrecipe", "userid", String.valueOf(me), "name", "Dish " + i);
        }
        MainActivity main = openMain();
        main.findViewById(R.id.tvTabYou).performClick();
        View posts = shown(main, PostsProfileFragment.class).getView();
        boolean[] pastEnd = toldPastEnd(posts);
        RecyclerView grid = pageToEnd(posts, 45);
        assertFalse(pastEnd[0]);
        // Kept so that a reload can be told apart by a new adapter instance.
        Object before = grid.getAdapter();
        waitUntil(() -> {
            // Scrolling back to the top repeats until position 0 has a bound view holder, since
            // scrolling alone may not lay it out at once.
            grid.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return grid.findViewHolderForAdapterPosition(0) != null;
        });
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivEdit).performClick();
        // The edit screen is started for a result; handing back RESULT_CANCELED must still make
        // the posts reload.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitUntil(() -> grid.getAdapter() != before);
        // The reloaded adapter holds only the first page again.
        assertEquals(20, grid.getAdapter().getItemCount());
    }

    @Test
    public void tastyRecipesPageToTheEndAndLoadAgainFromTheTop() throws Exception {
        for (int i = 1; i <= 44; i++) {
            // Each of bo's 44 dishes becomes one of me's favourites, which with Waffles from seed
            // makes 45 tasty recipes.
            String id = api("recipe/addrecipe", "userid", String.valueOf(bo), "name", "Dish " + i).getString("recipeid");
            api("recipe/favouriterecipe", "userid", String.valueOf(me), "recipeid", id);
        }
        MainActivity main = openMain();
        main.findViewById(R.id.tvTabYou).performClick();
        // Here the tasty list is reached through Settings and its recipe entry.
        shown(main, ProfileFragment.class).getView().findViewById(R.id.ivRightAction).performClick();
        shown(main, SettingFragment.class).getView().findViewById(R.id.layout_recipe).performClick();
        View tasty = shown(main, TastyRecipesProfileFragment.class).getView();
        boolean[] pastEnd = toldPastEnd(tasty);
        pageToEnd(tasty, 45);
        assertFalse(pastEnd[0]);
        main.findViewById(R.id.tvTabHome).performClick();
        main.findViewById(R.id.tvTabYou).performClick();
        // Leaving the You tab and coming back must give the tasty fragment a new view, and that
        // view starts again with the first page of 20.
        waitUntil(() -> shown(main, TastyRecipesProfileFragment.class).getView() != tasty);
        holds(shown(main, TastyRecipesProfileFragment.class).getView(), R.id.rvItemsGrid, 20);
    }

    /** How many receivers a local broadcast of this action reaches. */
    private static int receivers(String action) throws Exception {
        // The count is read from the private mActions map of LocalBroadcastManager through
        // reflection; an action with no entry counts as 0.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> list = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get(action);
        return list == null ? 0 : list.size();
    }

    @Test
    public void profileShownAgainListensOnce() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.tvTabYou).performClick();
        // The profile's lists are waited for, so the receivers registered when the profile is
        // shown are in place before the count.
        rows(shown(main, TastyRecipesProfileFragment.class).getView(), R.id.rvItemsGrid, 1);
        String[] actions = {"followers", "blockUnBlock", "layout_toggle"};
        int[] before = new int[3], after = new int[3];
        for (int i = 0; i < 3; i++) before[i] = receivers(actions[i]);
        shown(main, ProfileFragment.class).getView().findViewById(R.id.ivRightAction).performClick();
        shown(main, SettingFragment.class);
        // Going back from Settings shows the profile again; equal counts before and after mean
        // that showing it again adds no extra receivers.
        main.onBackPressed();
        rows(shown(main, TastyRecipesProfileFragment.class).getView(), R.id.rvItemsGrid, 1);
        for (int i = 0; i < 3; i++) after[i] = receivers(actions[i]);
        assertArrayEquals(before, after);
    }

    @Test
    public void gridAndListSwitch() {
        MainActivity main = openMain();
        main.findViewById(R.id.tvTabYou).performClick();
        View profile = shown(main, ProfileFragment.class).getView();
        View posts = shown(main, PostsProfileFragment.class).getView();
        rows(posts, R.id.rvItemsGrid, 1);
        // Both lists live in the posts fragment; the switch changes only which one is visible.
        View grid = posts.findViewById(R.id.rvItemsGrid), list = posts.findViewById(R.id.rvItemsList);
        profile.findViewById(R.id.ivList).performClick();
        waitUntil(() -> grid.getVisibility() == View.GONE && list.getVisibility() == View.VISIBLE);
        // The list view's single row is Soup, me's only post.
        assertEquals("Soup", text(rows(posts, R.id.rvItemsList, 1).getChildAt(0), R.id.tvItemName));
        profile.findViewById(R.id.ivGrid).performClick();
        waitUntil(() -> grid.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
    }
}
