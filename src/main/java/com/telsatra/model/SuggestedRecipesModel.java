/*
 * Five String fields, each "" until its setter runs; the class only holds them and checks nothing.
 */
package com.telsatra.model;

/**
 * A suggested recipe from outside: url is the link it opens.
 */
public class SuggestedRecipesModel {
    private String id = "";
    private String image = "";
    private String title = "";
    /**
     * url is kept as an unparsed String, so a caller that opens it must itself handle "" or a
     * malformed value.
     */
    private String url = "";
    private String description = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
