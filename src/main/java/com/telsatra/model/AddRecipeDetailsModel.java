/*
 * Holds the values of one recipe being added as plain mutable fields: name, up to four image
 * strings, category, description, location, cooking time, tags, and the ingredient and step lists.
 * Nothing is checked or derived. Each setter stores its argument as given, and each getter returns
 * the stored reference. Text fields start as empty strings rather than null, so callers can read
 * them before any setter runs.
 */
package com.telsatra.model;

import java.util.ArrayList;

public class AddRecipeDetailsModel {
	String recipeName = "";
	String recipeImage1 = "";
	String recipeImage2 = "";
	String recipeImage3 = "";
	String recipeImage4 = "";
	String selectedCategory = "";
	String selectedCategoryId = "";
	String recipeDescription = "";
	String recipeLocation = "";
	/**
	 * gpsLocation starts as the text "no", not a boolean, so any other flag value must also be
	 * passed as a String.
	 */
	String gpsLocation = "no";
	/**
	 * Coordinates are kept as text and never parsed here, so a malformed number is stored
	 * unchanged.
	 */
	String lattitude = "";
	String longitude = "";
	/**
	 * Hour and minutes start as the text "0" and are separate from the position fields below;
	 * setting one never updates the other.
	 */
	String hour = "0";
	String minutes = "0";
	String tags = "";
	/**
	 * The three positions start at -1, which is below every valid list index, so a reader can tell
	 * that no choice has been stored yet.
	 */
	int selectedCategoryPosition=-1;
	int selectedHourPosition=-1;
	int selectedMinutePosition=-1;
	/**
	 * Unlike the String fields, both lists stay null until their setters run. The getters return
	 * the same list object, so a caller's changes to it show up here.
	 */
	ArrayList<IngredientsModel> listIngredients;
	ArrayList<StepsModel> listSteps;

	public AddRecipeDetailsModel() {
	}

	public String getRecipeName() {
		return recipeName;
	}

	public void setRecipeName(String recipeName) {
		this.recipeName = recipeName;
	}

	public String getRecipeImage1() {
		return recipeImage1;
	}

	public void setRecipeImage1(String recipeImage1) {
		this.recipeImage1 = recipeImage1;
	}

	public String getRecipeImage2() {
		return recipeImage2;
	}

	public void setRecipeImage2(String recipeImage2) {
		this.recipeImage2 = recipeImage2;
	}

	public String getRecipeImage3() {
		return recipeImage3;
	}

	public void setRecipeImage3(String recipeImage3) {
		this.recipeImage3 = recipeImage3;
	}

	public String getRecipeImage4() {
		return recipeImage4;
	}

	public void setRecipeImage4(String recipeImage4) {
		this.recipeImage4 = recipeImage4;
	}

	public String getSelectedCategory() {
		return selectedCategory;
	}

	public void setSelectedCategory(String selectedCategory) {
		this.selectedCategory = selectedCategory;
	}

	public String getRecipeDescription() {
		return recipeDescription;
	}

	public void setRecipeDescription(String recipeDescription) {
		this.recipeDescription = recipeDescription;
	}

	public String getRecipeLocation() {
		return recipeLocation;
	}

	public void setRecipeLocation(String recipeLocation) {
		this.recipeLocation = recipeLocation;
	}

	public String getGpsLocation() {
		return gpsLocation;
	}

	public void setGpsLocation(String gpsLocation) {
		this.gpsLocation = gpsLocation;
	}

	

	public ArrayList<IngredientsModel> getListIngredients() {
		return listIngredients;
	} 

	public void setListIngredients(ArrayList<IngredientsModel> listIngredients) {
		this.listIngredients = listIngredients;
	}

	public ArrayList<StepsModel> getListSteps() {
		return listSteps;
	}

	public void setListSteps(ArrayList<StepsModel> listSteps) {
		this.listSteps = listSteps;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinutes() {
		return minutes;
	}

	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}

	public String getLattitude() {
		return lattitude;
	}

	public void setLattitude(String lattitude) {
		this.lattitude = lattitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getSelectedCategoryId() {
		return selectedCategoryId;
	}

	public void setSelectedCategoryId(String selectedCategoryId) {
		this.selectedCategoryId = selectedCategoryId;
	}

	public int getSelectedCategoryPosition() {
		return selectedCategoryPosition;
	}

	public void setSelectedCategoryPosition(int selectedCategoryPosition) {
		this.selectedCategoryPosition = selectedCategoryPosition;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getSelectedHourPosition() {
		return selectedHourPosition;
	}

	public void setSelectedHourPosition(int selectedHourPosition) {
		this.selectedHourPosition = selectedHourPosition;
	}

	public int getSelectedMinutePosition() {
		return selectedMinutePosition;
	}

	public void setSelectedMinutePosition(int selectedMinutePosition) {
		this.selectedMinutePosition = selectedMinutePosition;
	}
}
