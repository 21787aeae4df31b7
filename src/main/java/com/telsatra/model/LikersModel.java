/*
 * Four String fields, each "" until its own setter replaces it, so an unset liker reads as empty
 * strings, not null.
 */
package com.telsatra.model;

/**
 * A person who liked a recipe or a moment.
 */
public class LikersModel {
    /**
     * id is a String, so matching likers needs equals rather than ==.
     */
    private String id = "";
    private String username = "";
    private String fullname = "";
    private String image = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
