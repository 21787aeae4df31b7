/*
 * Holds one comment as eight String fields that start as "". Every getter returns its field
 * unchanged and every setter overwrites it, with no parsing or validation.
 */
package com.telsatra.model;

/**
 * A comment on a recipe or a moment.
 */
public class CommentsModel {
    /**
     * Both ids are Strings, so comparing two comments needs equals, and "" is the only sign that
     * an id was never set.
     */
    private String userID = "";
    private String commentID = "";
    private String username = "";
    private String fullname = "";
    private String userimage = "";
    private String comment = "";
    /**
     * Time and date are two separate unparsed Strings; this class neither joins them nor checks
     * their format, so any sorting by them is left to the caller.
     */
    private String commentTime = "";
    private String commentDate = "";

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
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

    public String getUserimage() {
        return userimage;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }
}
