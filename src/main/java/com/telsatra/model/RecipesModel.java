/*
 * Carries one recipe or moment as flat String, int and list fields, with getters and setters that
 * do no conversion or checks. Counts and flags are stored as Strings, so arithmetic and yes/no
 * tests happen in callers. Ingredients and steps sit in two ArrayLists whose element types are
 * themselves Serializable, so the whole object, lists included, can be serialised. A copy read
 * back from an Intent is a separate object, so changes made on the receiving side do not reach the
 * sender's model.
 */
package com.telsatra.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A recipe or a moment as the lists and the detail screen show it. Serializable: it travels in
 * Intents as "model". Strings default to "" (counts to "0", y/n flags to "n"), the server image
 * ids to -1 (no server image), the lists to empty.
 */
public class RecipesModel implements Serializable {
    /**
     * Every identifier here (id, userId, categoryId, repostUserID, mainRecipeId) is a String, so
     * comparisons need equals, and "" is the only sign that one was never set.
     */
    private String id = "";
    private String userId = "";
    private String fullname = "";
    private String username = "";
    private String userLocation = "";
    private String title = "";
    private String category = "";
    private String categoryId = "";
    private String categoryIcon = "";
    private String description = "";
    private String time = "";
    private String recipeLocation = "";
    /**
     * Counts start at "0" rather than "" so Integer.parseInt on an untouched model gives 0 instead
     * of throwing NumberFormatException; for example, adding one like to a fresh model parses "0"
     * to 0, adds 1 and stores "1" back through setLikeCount.
     */
    private String likeCount = "0";
    private String commentCount = "0";
    /**
     * The flags are free Strings: nothing here limits them to "y" or "n", so a test such as
     * equals("y") treats any other value, "" included, as no.
     */
    private String isLike = "n";
    private String isFavorite = "n";
    private String postedDate = "";
    private String repostCount = "0";
    private String isReposted = "n";
    private String repostUserID = "";
    private String repostUserName = "";
    private String mainRecipeId = "";
    private String userImage = "";
    /**
     * Image slots 1 to 4 are kept as three parallel sets of fields (full image, thumbnail, server
     * id); slot N of each belongs together, but no code here keeps them in step, so a caller that
     * clears or moves one slot must update all three.
     */
    private String recipeImage1 = "";
    private String recipeImage2 = "";
    private String recipeImage3 = "";
    private String recipeImage4 = "";
    private String recipeThumbImage1 = "";
    private String recipeThumbImage2 = "";
    private String recipeThumbImage3 = "";
    private String recipeThumbImage4 = "";
    /**
     * The field is an int and can never be null, so -1 is the only marker for a slot without a
     * server image.
     */
    private int image1Id = -1;
    private int image2Id = -1;
    private int image3Id = -1;
    private int image4Id = -1;
    /**
     * Both lists start empty, not null, so callers can loop over them or call size() on a fresh
     * model.
     */
    private ArrayList<IngredientsModel> ingredients = new ArrayList<IngredientsModel>();
    private ArrayList<StepsModel> steps = new ArrayList<StepsModel>();
    /**
     * momentImage and momentThumb are separate from the four recipe image slots; setting one set
     * leaves the other untouched.
     */
    private String momentImage = "";
    private String momentThumb = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }

    public void setCategoryIcon(String categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRecipeLocation() {
        return recipeLocation;
    }

    public void setRecipeLocation(String recipeLocation) {
        this.recipeLocation = recipeLocation;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getPostedDate() {
        return postedDate;
    }

    public void setPostedDate(String postedDate) {
        this.postedDate = postedDate;
    }

    public String getRepostCount() {
        return repostCount;
    }

    public void setRepostCount(String repostCount) {
        this.repostCount = repostCount;
    }

    public String getIsReposted() {
        return isReposted;
    }

    public void setIsReposted(String isReposted) {
        this.isReposted = isReposted;
    }

    public String getRepostUserID() {
        return repostUserID;
    }

    public void setRepostUserID(String repostUserID) {
        this.repostUserID = repostUserID;
    }

    public String getRepostUserName() {
        return repostUserName;
    }

    public void setRepostUserName(String repostUserName) {
        this.repostUserName = repostUserName;
    }

    public String getMainRecipeId() {
        return mainRecipeId;
    }

    public void setMainRecipeId(String mainRecipeId) {
        this.mainRecipeId = mainRecipeId;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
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

    public String getRecipeThumbImage1() {
        return recipeThumbImage1;
    }

    public void setRecipeThumbImage1(String recipeThumbImage1) {
        this.recipeThumbImage1 = recipeThumbImage1;
    }

    public String getRecipeThumbImage2() {
        return recipeThumbImage2;
    }

    public void setRecipeThumbImage2(String recipeThumbImage2) {
        this.recipeThumbImage2 = recipeThumbImage2;
    }

    public String getRecipeThumbImage3() {
        return recipeThumbImage3;
    }

    public void setRecipeThumbImage3(String recipeThumbImage3) {
        this.recipeThumbImage3 = recipeThumbImage3;
    }

    public String getRecipeThumbImage4() {
        return recipeThumbImage4;
    }

    public void setRecipeThumbImage4(String recipeThumbImage4) {
        this.recipeThumbImage4 = recipeThumbImage4;
    }

    public int getImage1Id() {
        return image1Id;
    }

    public void setImage1Id(int image1Id) {
        this.image1Id = image1Id;
    }

    public int getImage2Id() {
        return image2Id;
    }

    public void setImage2Id(int image2Id) {
        this.image2Id = image2Id;
    }

    public int getImage3Id() {
        return image3Id;
    }

    public void setImage3Id(int image3Id) {
        this.image3Id = image3Id;
    }

    public int getImage4Id() {
        return image4Id;
    }

    public void setImage4Id(int image4Id) {
        this.image4Id = image4Id;
    }

    /**
     * Returns the model's own list, not a copy, so adding to or removing from the result changes
     * this model directly.
     */
    public ArrayList<IngredientsModel> getIngredients() {
        return ingredients;
    }

    /**
     * Stores the list reference as given: later changes to that list show through this model, and
     * passing null replaces the empty default with null, which getIngredients then returns.
     */
    public void setIngredients(ArrayList<IngredientsModel> ingredients) {
        this.ingredients = ingredients;
    }

    /**
     * Like getIngredients, returns the live list in stored order; nothing checks each StepsModel's
     * number against its position.
     */
    public ArrayList<StepsModel> getSteps() {
        return steps;
    }

    /**
     * Keeps the given reference, so the same sharing and null rules as setIngredients apply.
     */
    public void setSteps(ArrayList<StepsModel> steps) {
        this.steps = steps;
    }

    public String getMomentImage() {
        return momentImage;
    }

    public void setMomentImage(String momentImage) {
        this.momentImage = momentImage;
    }

    public String getMomentThumb() {
        return momentThumb;
    }

    public void setMomentThumb(String momentThumb) {
        this.momentThumb = momentThumb;
    }
}
