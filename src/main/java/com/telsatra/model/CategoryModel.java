/*
 * Plain holder that pairs a category's data (id, name, image, icon) with references to the views
 * of its row. Each getter returns its field as stored and each setter overwrites it, with no
 * checks, so nothing here ties the views to the data or to each other.
 */
package com.telsatra.model;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telsatra.widgets.CustomTextView;

/**
 * A recipe category, with the views of its row in the category picker, which CategoriesAdapter
 * keeps here while binding.
 */
public class CategoryModel {
    /**
     * id has no initialiser, so it reads 0 until setId runs, and callers cannot tell an unset id
     * from a real 0.
     */
    private int id;
    /**
     * name, image and icon start as "" rather than null, so String methods work on them before any
     * setter runs; a setter given null undoes that.
     */
    private String name = "";
    private String image = "";
    private String icon = "";
    /**
     * All the view fields start null and stay null until set, so each view getter may return null
     * and callers must check before use.
     */
    private FrameLayout frameCategory;
    /**
     * The selected and unselected views are kept side by side; this class does not decide or
     * record which of them is showing.
     */
    private CustomTextView tvCategorySelected;
    private CustomTextView tvCategoryUnSelected;
    private LinearLayout llCategoryUnSelected;
    private RelativeLayout rlCategorySelected;
    private ImageView ivCategory;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public FrameLayout getFrameCategory() {
        return frameCategory;
    }

    public void setFrameCategory(FrameLayout frameCategory) {
        this.frameCategory = frameCategory;
    }

    public CustomTextView getTvCategorySelected() {
        return tvCategorySelected;
    }

    public void setTvCategorySelected(CustomTextView tvCategorySelected) {
        this.tvCategorySelected = tvCategorySelected;
    }

    public CustomTextView getTvCategoryUnSelected() {
        return tvCategoryUnSelected;
    }

    public void setTvCategoryUnSelected(CustomTextView tvCategoryUnSelected) {
        this.tvCategoryUnSelected = tvCategoryUnSelected;
    }

    public LinearLayout getLlCategoryUnSelected() {
        return llCategoryUnSelected;
    }

    public void setLlCategoryUnSelected(LinearLayout llCategoryUnSelected) {
        this.llCategoryUnSelected = llCategoryUnSelected;
    }

    public RelativeLayout getRlCategorySelected() {
        return rlCategorySelected;
    }

    public void setRlCategorySelected(RelativeLayout rlCategorySelected) {
        this.rlCategorySelected = rlCategorySelected;
    }

    public ImageView getIvCategory() {
        return ivCategory;
    }

    public void setIvCategory(ImageView ivCategory) {
        this.ivCategory = ivCategory;
    }
}
