package com.telsatra.model;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telsatra.widgets.CustomTextView;

/**
 * Groups the views for one category entry: a selected and an unselected layout, the text of each,
 * and the frame around them. Every view field is null until it is set, and only references are
 * stored.
 */
public class CategorySelectionModel {
	LinearLayout llUnSelected;
	RelativeLayout rlSelected;
	CustomTextView tvSelected,tvUnSelected;
	FrameLayout frame;
	/**
	 * @return the frame
	 */
	public FrameLayout getFrame() {
		return frame;
	}
	/**
	 * @param frame the frame to set
	 */
	public void setFrame(FrameLayout frame) {
		this.frame = frame;
	}
	/**
	 * This field sits among the methods but is an ordinary field. It stays null until set, unlike
	 * the empty-string defaults in AddRecipeDetailsModel.
	 */
	String selectedCategory;
	/**
	 * @return the llUnSelected
	 */
	public LinearLayout getLlUnSelected() {
		return llUnSelected;
	}
	/**
	 * @param llUnSelected the llUnSelected to set
	 */
	public void setLlUnSelected(LinearLayout llUnSelected) {
		this.llUnSelected = llUnSelected;
	}
	/**
	 * @return the tvSelected
	 */
	public CustomTextView getTvSelected() {
		return tvSelected;
	}
	/**
	 * @param tvSelected the tvSelected to set
	 */
	public void setTvSelected(CustomTextView tvSelected) {
		this.tvSelected = tvSelected;
	}
	/**
	 * @return the tvUnSelected
	 */
	public CustomTextView getTvUnSelected() {
		return tvUnSelected;
	}
	/**
	 * @param tvUnSelected the tvUnSelected to set
	 */
	public void setTvUnSelected(CustomTextView tvUnSelected) {
		this.tvUnSelected = tvUnSelected;
	}
	/**
	 * @return the rlSelected
	 */
	public RelativeLayout getRlSelected() {
		return rlSelected;
	}
	/**
	 * @param rlSelected the rlSelected to set
	 */
	public void setRlSelected(RelativeLayout rlSelected) {
		this.rlSelected = rlSelected;
	}
	/**
	 * @return the selectedCategory
	 */
	public String getSelectedCategory() {
		return selectedCategory;
	}
	/**
	 * @param selectedCategory the selectedCategory to set
	 */
	public void setSelectedCategory(String selectedCategory) {
		this.selectedCategory = selectedCategory;
	}
}
