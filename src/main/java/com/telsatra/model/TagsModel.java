package com.telsatra.model;

/**
 * A trending tag (name, count) or a category (id, name, icon, image) on the Discover screen,
 * with whether the user has it selected.
 */
public class TagsModel {
    private String id = "";
    private String name = "";
    private String count = "";
    private String icon = "";
    private String image = "";
    private boolean tagSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isTagSelected() {
        return tagSelected;
    }

    public void setIsTagSelected(boolean tagSelected) {
        this.tagSelected = tagSelected;
    }
}
