/*
 * Seven String fields, all "" until set, with getters and setters that store and return them
 * unchanged.
 */
package com.telsatra.model;

/**
 * A person in the follower, following, suggested and block lists. isBlocked is "y" or "n" once
 * known.
 */
public class UserModel {
    /**
     * userid is a String, so comparing users needs equals, and "" means it was never set.
     */
    private String userid = "";
    private String username = "";
    private String fullname = "";
    private String userImage = "";
    /**
     * The three flags start as "", not "n", so on a fresh model both equals("y") and equals("n")
     * are false; code that must tell an unknown flag from a no has to test for "" itself.
     */
    private String isDefaultFollower = "";
    private String isFollow = "";
    private String isBlocked = "";

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getIsDefaultFollower() {
        return isDefaultFollower;
    }

    public void setIsDefaultFollower(String isDefaultFollower) {
        this.isDefaultFollower = isDefaultFollower;
    }

    public String getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }
}
