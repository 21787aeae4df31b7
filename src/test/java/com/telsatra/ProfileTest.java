package com.telsatra;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsatra.activities.MainActivity;
import com.telsatra.activities.ProfileActivity;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.fragments.PostsProfileFragment;
import com.telsatra.fragments.ProfileFragment;
import com.telsatra.fragments.RecipesFragment;
import com.telsatra.fragments.TastyRecipesProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends SocialTestBase {

    private int me, bo;

    /** ana posted a recipe, then bo two; ana keeps bo's second as tasty, bo his first and ana's. */
    @Before
    public void seed() throws Exception {
        me = signUp("ana");
        bo = signUp("bo");
        String soup = api("recipe/addrecipe", "userid", String.valueOf(me), "name", "Soup").getString("recipeid");
        String first = api("recipe/addrecipe", "userid", String.valueOf(bo), "name", "Pancakes").getString("recipeid");
        String second = api("recipe/addrecipe", "userid", String.valueOf(bo), "name", "Waffles").getString("recipeid");
        api("recipe/favouriterecipe", "userid", String.valueOf(me), "recipeid", second);
        api("recipe/favouriterecipe", "userid", String.valueOf(bo), "recipeid", first);
        api("recipe/favouriterecipe", "userid", String.valueOf(bo), "recipeid", soup);
        signInAs(me, "ana");
    }

    /** bo's profile, opened from the avatar of the newest card of the home feed. */
    private View boFromFeed(MainActivity main) {
        View feed = shown(main, RecipesFragment.class).getView();
        rows(feed, R.id.rvItemsGrid, 3).getChildAt(0).findViewById(R.id.ivUserImage).performClick();
        View profile = shown(main, ProfileFragment.class).getView();
        waitUntil(() -> text(profile, R.id.tvUserName).equals("bo Cook"));
        return profile;
    }

    /** bo's profile, opened from his name on the recipe screen; he may turn private meanwhile. */
    private View boFromRecipeScreen(boolean turnPrivate) throws Exception {
        MainActivity main = openMain();
        View feed = shown(main, RecipesFragment.class).getView();
        rows(feed, R.id.rvItemsGrid, 3).getChildAt(0).findViewById(R.id.llGridItem).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        RecipeDetailActivity recipe = Robolectric.buildActivity(RecipeDetailActivity.class, detail).setup().get();
        if (turnPrivate) {
            api("user/privacy", "userid", String.valueOf(bo), "is_privacy", "y");
        }
        recipe.findViewById(R.id.llUserInfo).performClick();
        Intent intent = shadowOf(recipe).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        View profile = shown(activity, ProfileFragment.class).getView();
        waitUntil(() -> text(profile, R.id.tvUserName).equals("bo Cook"));
        return profile;
    }

    private static String postTab(View profile) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.tabLayout)).getChildAt(0);
        ViewGroup tab = (ViewGroup) strip.getChildAt(0);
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
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.ivRightAction).getVisibility());
        rows(shown(main, PostsProfileFragment.class).getView(), R.id.rvItemsGrid, 2);
        rows(shown(main, TastyRecipesProfileFragment.class).getView(), R.id.rvItemsGrid, 2);
    }

    @Test
    public void followAndUnfollowFromProfile() throws Exception {
        View profile = boFromRecipeScreen(false);
        profile.findViewById(R.id.btnEditOrFollow).performClick();
        waitUntil(() -> text(profile, R.id.btnEditOrFollow).equals("Unfollow"));
        assertEquals("You are now following bo Cook", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.btnEditOrFollow).performClick();
        waitUntil(() -> text(profile, R.id.btnEditOrFollow).equals("Follow"));
        assertEquals("n", api("user/profile", "userid", String.valueOf(me), "touserid", String.valueOf(bo)).getString("isfollow"));
    }

    @Test
    public void followRequestToPrivateAccountIsPending() throws Exception {
        View profile = boFromRecipeScreen(true);
        profile.findViewById(R.id.btnEditOrFollow).performClick();
        waitUntil(() -> "Follow request sent to bo Cook".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Follow", text(profile, R.id.btnEditOrFollow));
        assertEquals("p", api("user/profile", "userid", String.valueOf(me), "touserid", String.valueOf(bo)).getString("isfollow"));
    }

    @Test
    public void blockAndUnblockFromProfile() throws Exception {
        View profile = boFromFeed(openMain());
        profile.findViewById(R.id.btnBlock).performClick();
        waitUntil(() -> text(profile, R.id.btnBlock).equals("Unblock"));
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
        assertEquals("Post (1)", postTab(profile));
        rows(shown(main, PostsProfileFragment.class).getView(), R.id.rvItemsGrid, 1);
        rows(shown(main, TastyRecipesProfileFragment.class).getView(), R.id.rvItemsGrid, 1);
    }

    @Test
    public void gridAndListSwitch() {
        MainActivity main = openMain();
        main.findViewById(R.id.tvTabYou).performClick();
        View profile = shown(main, ProfileFragment.class).getView();
        View posts = shown(main, PostsProfileFragment.class).getView();
        rows(posts, R.id.rvItemsGrid, 1);
        View grid = posts.findViewById(R.id.rvItemsGrid), list = posts.findViewById(R.id.rvItemsList);
        profile.findViewById(R.id.ivList).performClick();
        waitUntil(() -> grid.getVisibility() == View.GONE && list.getVisibility() == View.VISIBLE);
        assertEquals("Soup", text(rows(posts, R.id.rvItemsList, 1).getChildAt(0), R.id.tvItemName));
        profile.findViewById(R.id.ivGrid).performClick();
        waitUntil(() -> grid.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
    }
}
