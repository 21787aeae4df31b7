package com.telsatra.activities;

/**
 * The people a user follows: FollowersFromProfile's list, from user/followings. The profile sends
 * the following count it shows ("sendFollowingCount") and no follower count; a notification that
 * a follow was accepted ("followyouaccepted") sends neither.
 */
public class FollowingFromProfile extends FollowersFromProfile {

    public FollowingFromProfile() {
        following = true;
    }
}
