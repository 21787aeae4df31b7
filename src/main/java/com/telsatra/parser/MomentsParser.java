/*
 * Parses a moments feed: for a response whose "code" is 200, each object in the "moment" array
 * becomes a RecipesModel filled with poster details, text, counts, like and favourite flags,
 * repost data and one image with its thumbnail. Every field is read with optString, so absent keys
 * become empty strings. Results accumulate in dataSet, created once in the constructor.
 */
package com.telsatra.parser;

import com.telsatra.model.IngredientsModel;
import com.telsatra.model.RecipesModel;
import com.telsatra.model.StepsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentsParser {
	IngredientsModel ingredientsModel;
	StepsModel stepsModel;
	String response;
	ArrayList<RecipesModel> dataSet;
	ArrayList<StepsModel> listSteps;
	ArrayList<IngredientsModel> listIng;
	RecipesModel recipeModel;

	public MomentsParser(String response) {
		this.response = response;
		dataSet = new ArrayList<RecipesModel>();
		listSteps = new ArrayList<StepsModel>();
		listIng = new ArrayList<IngredientsModel>();
	}

	/**
	 * Throws JSONException when the response text is not valid JSON; a code-200 response must
	 * contain a "moment" array, because the length of the optJSONArray result is read without a
	 * null check.
	 */
	public ArrayList<RecipesModel> parseData() throws JSONException {
		JSONObject objMain = new JSONObject(response);
		if (objMain.optInt("code") == 200) {
			JSONArray arrRecipe = objMain.optJSONArray("moment");
			for (int i = 0; i < arrRecipe.length(); i++) {
				recipeModel = new RecipesModel();
				JSONObject tempRecipe = arrRecipe.optJSONObject(i);
				recipeModel.setId(tempRecipe.optString("id"));
				recipeModel.setUserId(tempRecipe.optString("userid"));
				recipeModel.setFullname(tempRecipe.optString("fullname"));
				recipeModel.setUsername(tempRecipe.optString("username"));
				recipeModel.setUserImage(tempRecipe.optString("userimage"));
				recipeModel.setUserLocation(tempRecipe
						.optString("userlocation"));
				recipeModel.setTitle(tempRecipe.optString("title"));
				recipeModel.setCategory(tempRecipe.optString("category"));
				recipeModel
						.setCategoryIcon(tempRecipe.optString("categoryicon"));
				recipeModel.setDescription(tempRecipe.optString("description"));
				recipeModel.setTime(tempRecipe.optString("time"));
				recipeModel.setRecipeLocation(tempRecipe
						.optString("recipelocation"));
				recipeModel.setLikeCount(tempRecipe.optString("likecount"));
				recipeModel.setCommentCount(tempRecipe
						.optString("commentcount"));
				recipeModel.setIsLike(tempRecipe.optString("islike"));
				recipeModel
						.setIsFavorite(tempRecipe.optString("isfavourite"));
				recipeModel.setPostedDate(tempRecipe.optString("posteddate"));
				recipeModel.setRepostCount(tempRecipe.optString("repostcount"));
				// The moment image is first taken from "image" as text; if "image" is in fact an
				// array, the block below replaces it with the first element's own "image" field.
				recipeModel.setMomentImage(tempRecipe.optString("image"));
				recipeModel.setMomentThumb(tempRecipe.optString("thumb"));
				JSONArray arrRecipeImage = tempRecipe.optJSONArray("image");
				if(arrRecipeImage != null){
				// Only index 0 does any work, so for an array of three images the second and third
				// are ignored; an empty array leaves the earlier text value in place.
				for (int j = 0; j < arrRecipeImage.length(); j++) {
					if (j == 0) {
						JSONObject obj0 = arrRecipeImage.optJSONObject(0);
						recipeModel.setMomentImage(obj0.optString("image"));
					}
				}
				}
				recipeModel.setIsReposted(tempRecipe.optString("is_repost"));
				recipeModel.setRepostUserID(tempRecipe
						.optString("repost_user_id"));
				recipeModel.setRepostUserName(tempRecipe
						.optString("repost_user_name"));
				recipeModel.setMainRecipeId(tempRecipe.optString("main_recipe_id"));
				dataSet.add(recipeModel);
			}
		}

		return dataSet;

	}
}
