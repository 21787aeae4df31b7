package com.telsatra.model;

/**
 * A tag suggested for a new recipe.
 */
public class TagModel {
    private String tagName = "";

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
