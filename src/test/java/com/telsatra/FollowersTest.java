/*
 * Tests the followers list that opens from the You tab's follower count, whose rows carry follow
 * and block checkboxes. Setup has bo and cy follow ana, waits for the profile to show two
 * followers, taps the count and builds FollowersFromProfile from the recorded intent. Each test
 * taps boxes, then waits for the still-live profile's counts to change. It also reads ana's
 * relation to the user from the server through state(), so the server is checked as well as the
 * screen.
 */
package com.telsatra;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.telsatra.activities.FollowersFromProfile;
import com.telsatra.activities.MainActivity;
import com.telsatra.fragments.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FollowersTest extends SocialTestBase {

    private int me, bo, cy;
    private View profile;
    private RecyclerView followers;

    /** bo and cy follow ana; ana opens her followers from her profile. */
    @Before
    public void openFollowers() throws Exception {
        me = signUp("ana");
        bo = signUp("bo");
        cy = signUp("cy");
        api("user/follow", "userid", String.valueOf(bo), "touserid", String.valueOf(me));
        api("user/follow", "userid", String.valueOf(cy), "touserid", String.valueOf(me));
        signInAs(me, "ana");
        MainActivity main = openMain();
        main.findViewById(R.id.tvTabYou).performClick();
        profile = shown(main, ProfileFragment.class).getView();
        // The profile loads asynchronously. Tapping the followers layout before the count shows
        // "2" could open a list built from stale data.
        waitUntil(() -> text(profile, R.id.tvFollowerCount).equals("2"));
        profile.findViewById(R.id.layout_followers).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FollowersFromProfile.class.getName(), intent.getComponent().getClassName());
        FollowersFromProfile list = Robolectric.buildActivity(FollowersFromProfile.class, intent).setup().get();
        // The activity's content view is the root, so rows() searches its whole layout and waits
        // for both followers.
        followers = rows(list.findViewById(android.R.id.content), R.id.rvUsersList, 2);
    }

    private CheckBox box(int row, int id) {
        return (CheckBox) followers.getChildAt(row).findViewById(id);
    }

    private String state(int to, String key) throws Exception {
        return api("user/profile", "userid", String.valueOf(me), "touserid", String.valueOf(to)).getString(key);
    }

    @Test
    public void followersListShowsEveryFollower() {
        assertEquals("bo Cook", text(followers.getChildAt(0), R.id.tvName));
        assertEquals("cy Cook", text(followers.getChildAt(1), R.id.tvName));
        assertEquals(View.VISIBLE, box(0, R.id.block_button).getVisibility());
        // ana follows neither follower yet, so the follow box starts unchecked while the block box
        // is visible.
        assertTrue(!box(0, R.id.follow_button).isChecked());
    }

    @Test
    public void followBackAndUnfollowFromList() throws Exception {
        long threads = volleyThreads();
        box(1, R.id.follow_button).performClick();
        // Following cy back raises ana's following count from 0 to 1 on the profile. The wait also
        // requires the box to be visible again before its state is checked.
        waitUntil(() -> box(1, R.id.follow_button).getVisibility() == View.VISIBLE && text(profile, R.id.tvFollowingCount).equals("1"));
        assertTrue(box(1, R.id.follow_button).isChecked());
        assertEquals("y", state(cy, "isfollow"));
        box(1, R.id.follow_button).performClick();
        waitUntil(() -> text(profile, R.id.tvFollowingCount).equals("0"));
        assertTrue(!box(1, R.id.follow_button).isChecked());
        assertEquals("n", state(cy, "isfollow"));
        assertTrue(volleyThreads() < threads + 5); // the app's queue, not one per tap
    }

    @Test
    public void blockAndUnblockFollower() throws Exception {
        box(0, R.id.block_button).performClick();
        // Blocking bo drops him as a follower: the count goes from 2 to 1.
        waitUntil(() -> text(profile, R.id.tvFollowerCount).equals("1"));
        assertTrue(box(0, R.id.block_button).isChecked());
        assertEquals("y", state(bo, "isblock"));
        box(0, R.id.block_button).performClick();
        // Unblocking is only confirmed once the box is both unchecked and visible again.
        waitUntil(() -> !box(0, R.id.block_button).isChecked() && box(0, R.id.block_button).getVisibility() == View.VISIBLE);
        assertEquals("n", state(bo, "isblock"));
    }

    @Test
    public void blockingBothFollowersCountsBothOff() {
        long threads = volleyThreads();
        box(0, R.id.block_button).performClick();
        waitUntil(() -> text(profile, R.id.tvFollowerCount).equals("1"));
        box(1, R.id.block_button).performClick();
        // The second block is awaited on its own box, then the count must already read 0.
        waitUntil(() -> box(1, R.id.block_button).isChecked() && box(1, R.id.block_button).getVisibility() == View.VISIBLE);
        assertEquals("0", text(profile, R.id.tvFollowerCount));
        assertTrue(volleyThreads() < threads + 5);
    }
}
