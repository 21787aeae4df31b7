/*
 * Opens ProfileActivity for a chosen user by setting RecipesApp's other-user id before the
 * activity is built. From that profile the tests go on to the following list, or from a recipe's
 * like count to the likers list and on to a liker's profile. seed creates three accounts and signs
 * in as the first, so every test sees the app as that user. rows waits until a list reports the
 * given count both in its adapter and as laid-out children, because the tests read rows through
 * getChildAt.
 */
package com.telsatra;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telsatra.activities.FollowingFromProfile;
import com.telsatra.activities.LikersListActivity;
import com.telsatra.activities.ProfileActivity;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.fragments.EditProfileFragment;
import com.telsatra.fragments.ProfileFragment;
import com.telsatra.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** ProfileActivity for the user set with setOtherUserId, the following list and the likers list. */
public class ProfileScreensTest extends AccountTestBase {

    /**
     * Account ids returned by signUp; only me is signed in.
     */
    private int me, bo, cy;

    @Before
    public void seed() throws Exception {
        me = signUp("ana");
        bo = signUp("bo");
        cy = signUp("cy");
        signInAs(me, "ana");
    }

    private ProfileActivity profileOf(int user) {
        // ProfileActivity is built without extras, so the profile it shows comes from this
        // app-wide value, which must be set first.
        RecipesApp.getInstance().setOtherUserId(String.valueOf(user));
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    /** The rows of the list once it shows count of them. */
    private static RecyclerView rows(RecyclerView list, int count) {
        // getChildAt reads only attached views, so the count of laid-out children is waited on as
        // well as the adapter's count.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    @Test
    public void ownProfileInProfileActivityIsEdited() {
        ProfileActivity activity = profileOf(me);
        View profile = page(activity, ProfileFragment.class);
        waitUntil(() -> text(profile, R.id.tvUserName).equals("ana Cook"));
        assertEquals("Edit Profile", text(profile, R.id.btnEditOrFollow));
        // Settings live in MainActivity's You tab; here their icon leaves the profile as it is.
        profile.findViewById(R.id.ivRightAction).performClick();
        // On one's own profile this button opens EditProfileFragment inside the same activity.
        profile.findViewById(R.id.btnEditOrFollow).performClick();
        View edit = page(activity, EditProfileFragment.class);
        type(edit, R.id.etFullname, "Ana Baker");
        edit.findViewById(R.id.btnSave).performClick();
        // After Save, the profile fragment is looked up again instead of reusing the view from
        // before the edit.
        View shown = page(activity, ProfileFragment.class);
        waitUntil(() -> text(shown, R.id.tvUserName).equals("Ana Baker"));
    }

    @Test
    public void anotherUsersProfileAndFollowingList() throws Exception {
        // bo follows both me and cy, so bo's following count is expected to read 2.
        api("user/follow", "userid", String.valueOf(bo), "touserid", String.valueOf(me));
        api("user/follow", "userid", String.valueOf(bo), "touserid", String.valueOf(cy));
        ProfileActivity activity = profileOf(bo);
        View profile = page(activity, ProfileFragment.class);
        waitUntil(() -> text(profile, R.id.tvUserName).equals("bo Cook"));
        assertEquals("Follow", text(profile, R.id.btnEditOrFollow));
        assertEquals("2", text(profile, R.id.tvFollowingCount));
        profile.findViewById(R.id.layout_following).performClick();
        FollowingFromProfile following = next(activity, FollowingFromProfile.class);
        RecyclerView list = rows((RecyclerView) following.findViewById(R.id.rvUsersList), 2);
        // The signed-in user's row reads You rather than a name; the rows are expected in the
        // order the follows were made.
        assertEquals("You", text(list.getChildAt(0), R.id.tvName));
        assertEquals("cy Cook", text(list.getChildAt(1), R.id.tvName));
    }

    @Test
    public void likersOfARecipe() throws Exception {
        // A recipe owned by bo, liked first by cy and then by me, so its like count is 2.
        String recipe = api("recipe/addrecipe", "userid", String.valueOf(bo), "name", "Pancakes").getString("recipeid");
        api("recipe/likerecipe", "userid", String.valueOf(cy), "recipeid", recipe);
        api("recipe/likerecipe", "userid", String.valueOf(me), "recipeid", recipe);
        // The detail screen is opened as it would be from a like, with FROM_SCREEN set to likepost
        // and the recipe's id.
        RecipeDetailActivity detail = Robolectric.buildActivity(RecipeDetailActivity.class, new Intent()
                .putExtra(Constants.FROM_SCREEN, "likepost").putExtra("recipe_id", recipe)).setup().get();
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.tvLikeCount).equals("2"));
        detail.findViewById(R.id.llLikeCount).performClick();
        LikersListActivity likers = next(detail, LikersListActivity.class);
        RecyclerView list = rows((RecyclerView) likers.findViewById(R.id.rvUsersList), 2);
        // In the likers list the signed-in user is shown by name, first, even though that like
        // came second.
        assertEquals("ana Cook", text(list.getChildAt(0), R.id.tvName));
        // Tapping the second liker opens ProfileActivity by setting the app's other-user id, which
        // is checked to be cy.
        list.getChildAt(1).findViewById(R.id.llUserInfo).performClick();
        next(likers, ProfileActivity.class);
        assertEquals(String.valueOf(cy), RecipesApp.getInstance().getOtherUserId());
    }
}
