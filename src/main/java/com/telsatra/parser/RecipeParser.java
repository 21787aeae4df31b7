/*
 * Parses recipe list responses into RecipesModel objects, each with its own ingredient and step
 * lists and up to four images with thumbnails. parseData expects "image" to hold plain strings,
 * while parseDataForProfile expects objects with "image" and "id", and also reads category_id.
 * Both follow the same order: scalar fields, repost adjustment, images, ingredients, steps, then
 * append to dataSet. Because dataSet is created only in the constructor and both methods append to
 * it, calling either method more than once on the same instance returns one list holding every
 * pass.
 */
package com.telsatra.parser;

import com.telsatra.model.IngredientsModel;
import com.telsatra.model.RecipesModel;
import com.telsatra.model.StepsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeParser {
	String response;
	ArrayList<RecipesModel> dataSet;
	RecipesModel recipeModel;
	IngredientsModel ingredientsModel;
	StepsModel stepsModel;
	/**
	 * Reassigned to new lists for every recipe so no two recipes share an ingredient or step list.
	 */
	ArrayList<StepsModel> listSteps;
	ArrayList<IngredientsModel> listIng;
	public RecipeParser(String response) {
		this.response =response;
		dataSet= new ArrayList<RecipesModel>();
	}
	/**
	 * Needs code 200 and a "recipe" array; within each recipe the "image", "ingredients" and
	 * "steps" arrays are used without null checks, so each must be present, and "thumb" must be
	 * present whenever "image" has elements.
	 */
	public ArrayList<RecipesModel> parseData() throws JSONException {
		JSONObject objMain = new JSONObject(response);
		if (objMain.optInt("code")==200)
		{
			JSONArray arrRecipe = objMain.optJSONArray("recipe");
			for (int i = 0; i < arrRecipe.length(); i++) {
				recipeModel = new RecipesModel();
				// Fresh lists per recipe: reusing one list would make every recipe show the
				// combined ingredients and steps of all recipes parsed so far.
				listSteps = new ArrayList<StepsModel>();
				listIng = new ArrayList<IngredientsModel>();
				JSONObject tempRecipe = arrRecipe.optJSONObject(i);
				recipeModel.setId(tempRecipe.optString("id"));
				recipeModel.setUserId(tempRecipe.optString("userid"));
				recipeModel.setFullname(tempRecipe.optString("fullname"));
				recipeModel.setUsername(tempRecipe.optString("username"));
				recipeModel.setUserLocation(tempRecipe.optString("userlocation"));
				recipeModel.setTitle(tempRecipe.optString("title"));
				recipeModel.setCategory(tempRecipe.optString("category"));
				recipeModel.setCategoryIcon(tempRecipe.optString("categoryicon"));
				recipeModel.setDescription(tempRecipe.optString("description"));
				recipeModel.setTime(tempRecipe.optString("time"));
				recipeModel.setRecipeLocation(tempRecipe.optString("recipelocation"));
				recipeModel.setLikeCount(tempRecipe.optString("likecount"));
				recipeModel.setCommentCount(tempRecipe.optString("commentcount"));
				recipeModel.setIsLike(tempRecipe.optString("islike"));
				recipeModel.setIsFavorite(tempRecipe.optString("isfavourite"));
				recipeModel.setPostedDate(tempRecipe.optString("posteddate"));
				recipeModel.setRepostCount(tempRecipe.optString("repostcount"));
				
				recipeModel.setIsReposted(tempRecipe.optString("is_repost"));
				recipeModel.setRepostUserID(tempRecipe.optString("repost_user_id"));
				recipeModel.setRepostUserName(tempRecipe.optString("repost_user_name"));
				recipeModel.setMainRecipeId(tempRecipe.optString("main_recipe_id"));
				// An is_repost value of exactly "y" swaps poster and reposter: fullname and userId
				// take the repost_user_ values, repostUserName takes the original fullname, and
				// the user image comes from repost_user_image instead of userimage. For example
				// fullname F with repost_user_name R ends as fullname R and repostUserName F.
				if (recipeModel.getIsReposted().equals("y"))
				{
					recipeModel.setFullname(tempRecipe.optString("repost_user_name"));
					recipeModel.setUserId(tempRecipe.optString("repost_user_id"));
					recipeModel.setRepostUserName(tempRecipe.optString("fullname"));
					recipeModel.setUserImage(tempRecipe.optString("repost_user_image"));
				}
				else
				recipeModel.setUserImage(tempRecipe.optString("userimage"));
				
				
				JSONArray arrRecipeImage = tempRecipe.optJSONArray("image");
				JSONArray arrRecipeThumb = tempRecipe.optJSONArray("thumb");
				JSONArray arrIngredients = tempRecipe.optJSONArray("ingredients");
				JSONArray arrSteps = tempRecipe.optJSONArray("steps");
				// Image slots are filled by position: index 0 uses optString, indexes 1 to 3 use
				// getString, which throws JSONException instead of returning a default, and
				// anything past index 3 is skipped. With five images, slots 1 to 4 get the first
				// four and the fifth is dropped. Thumbnails use optString at the same index, so a
				// shorter "thumb" array leaves the remaining thumb slots as empty strings.
				for (int j = 0; j < arrRecipeImage.length(); j++) {
					
					if (j==0)
					{
						recipeModel.setRecipeImage1(arrRecipeImage.optString(j));
						recipeModel.setRecipeThumbImage1(arrRecipeThumb.optString(j));
					}
					else if(j==1)
					{
						recipeModel.setRecipeImage2(arrRecipeImage.getString(j));
						recipeModel.setRecipeThumbImage2(arrRecipeThumb.optString(j));
					}
					else if(j==2)
					{
						recipeModel.setRecipeImage3(arrRecipeImage.getString(j));
						recipeModel.setRecipeThumbImage3(arrRecipeThumb.optString(j));
					}
					else if(j==3)
					{
						recipeModel.setRecipeImage4(arrRecipeImage.getString(j));
						recipeModel.setRecipeThumbImage4(arrRecipeThumb.optString(j));
					}
				
				}
				// Ingredients keep the array's order; name and quantity are both stored as
				// strings.
				for (int j = 0; j < arrIngredients.length(); j++) {
					ingredientsModel = new IngredientsModel();
					JSONObject tempIng = arrIngredients.optJSONObject(j);
					ingredientsModel.setName(tempIng.optString("name"));
					ingredientsModel.setQuantity(tempIng.optString("quantity"));
					listIng.add(ingredientsModel);
				}
				recipeModel.setIngredients(listIng);
				
				for (int j = 0; j < arrSteps.length(); j++) {
					stepsModel = new StepsModel();
					JSONObject tempSteps = arrSteps.optJSONObject(j);
					stepsModel.setStep(tempSteps.optString("step"));
					// The step number comes from the "number" field, defaulting to 0, not from the
					// array position, so list order and numbers can differ.
					stepsModel.setNumber(tempSteps.optInt("number"));
					listSteps.add(stepsModel);
				}
				recipeModel.setSteps(listSteps);
				dataSet.add(recipeModel);
			}
		}
		return dataSet;
		
	}
	/**
	 * Same as parseData except that it also reads category_id and expects each image entry to be
	 * an object with "image" and "id" fields; the ids are stored alongside the image values.
	 */
	public ArrayList<RecipesModel> parseDataForProfile() throws JSONException {
		JSONObject objMain = new JSONObject(response);
		if (objMain.optInt("code")==200)
		{
			JSONArray arrRecipe = objMain.optJSONArray("recipe");
			for (int i = 0; i < arrRecipe.length(); i++) {
				recipeModel = new RecipesModel();
				listSteps = new ArrayList<StepsModel>();
				listIng = new ArrayList<IngredientsModel>();
				JSONObject tempRecipe = arrRecipe.optJSONObject(i);
				recipeModel.setId(tempRecipe.optString("id"));
				recipeModel.setUserId(tempRecipe.optString("userid"));
				recipeModel.setFullname(tempRecipe.optString("fullname"));
				recipeModel.setUsername(tempRecipe.optString("username"));
				recipeModel.setUserLocation(tempRecipe.optString("userlocation"));
				recipeModel.setTitle(tempRecipe.optString("title"));
				recipeModel.setCategory(tempRecipe.optString("category"));
				recipeModel.setCategoryId(tempRecipe.optString("category_id"));
				recipeModel.setCategoryIcon(tempRecipe.optString("categoryicon"));
				recipeModel.setDescription(tempRecipe.optString("description"));
				recipeModel.setTime(tempRecipe.optString("time"));
				recipeModel.setRecipeLocation(tempRecipe.optString("recipelocation"));
				recipeModel.setLikeCount(tempRecipe.optString("likecount"));
				recipeModel.setCommentCount(tempRecipe.optString("commentcount"));
				recipeModel.setIsLike(tempRecipe.optString("islike"));
				recipeModel.setIsFavorite(tempRecipe.optString("isfavourite"));
				recipeModel.setPostedDate(tempRecipe.optString("posteddate"));
				recipeModel.setRepostCount(tempRecipe.optString("repostcount"));
				
				recipeModel.setIsReposted(tempRecipe.optString("is_repost"));
				recipeModel.setRepostUserID(tempRecipe.optString("repost_user_id"));
				recipeModel.setRepostUserName(tempRecipe.optString("repost_user_name"));
				recipeModel.setMainRecipeId(tempRecipe.optString("main_recipe_id"));
				if (recipeModel.getIsReposted().equals("y"))
				{
					recipeModel.setFullname(tempRecipe.optString("repost_user_name"));
					recipeModel.setUserId(tempRecipe.optString("repost_user_id"));
					recipeModel.setRepostUserName(tempRecipe.optString("fullname"));
					recipeModel.setUserImage(tempRecipe.optString("repost_user_image"));
				}
				else
				recipeModel.setUserImage(tempRecipe.optString("userimage"));
				
				
				JSONArray arrRecipeImage = tempRecipe.optJSONArray("image");
				JSONArray arrRecipeThumb = tempRecipe.optJSONArray("thumb");
				JSONArray arrIngredients = tempRecipe.optJSONArray("ingredients");
				JSONArray arrSteps = tempRecipe.optJSONArray("steps");
				// optJSONObject returns null for an entry that is a plain string, so this variant
				// requires object entries; a missing "id" is stored as 0. As in parseData, at most
				// four images are used and thumbnails still come from the parallel "thumb" string
				// array.
				for (int j = 0; j < arrRecipeImage.length(); j++) {
					
					if (j==0)
					{
						JSONObject obj0 = arrRecipeImage.optJSONObject(0);
						recipeModel.setRecipeImage1(obj0.optString("image"));
						recipeModel.setImage1Id(obj0.optInt("id"));
						recipeModel.setRecipeThumbImage1(arrRecipeThumb.optString(j));
					}
					else if(j==1)
					{
						JSONObject obj1 = arrRecipeImage.optJSONObject(1);
						recipeModel.setRecipeImage2(obj1.optString("image"));
						recipeModel.setImage2Id(obj1.optInt("id"));
						recipeModel.setRecipeThumbImage2(arrRecipeThumb.optString(j));
					}
					else if(j==2)
					{
						JSONObject obj2 = arrRecipeImage.optJSONObject(2);
						recipeModel.setRecipeImage3(obj2.optString("image"));
						recipeModel.setImage3Id(obj2.optInt("id"));
						recipeModel.setRecipeThumbImage3(arrRecipeThumb.optString(j));
					}
					else if(j==3)
					{
						JSONObject obj3 = arrRecipeImage.optJSONObject(3);
						recipeModel.setRecipeImage4(obj3.optString("image"));
						recipeModel.setImage4Id(obj3.optInt("id"));
						recipeModel.setRecipeThumbImage4(arrRecipeThumb.optString(j));
					}
				
				}
				// Ingredient and step handling is identical to parseData, filling the fresh lists
				// made for this recipe.
				for (int j = 0; j < arrIngredients.length(); j++) {
					ingredientsModel = new IngredientsModel();
					JSONObject tempIng = arrIngredients.optJSONObject(j);
					ingredientsModel.setName(tempIng.optString("name"));
					ingredientsModel.setQuantity(tempIng.optString("quantity"));
					listIng.add(ingredientsModel);
				}
				recipeModel.setIngredients(listIng);
				
				for (int j = 0; j < arrSteps.length(); j++) {
					stepsModel = new StepsModel();
					JSONObject tempSteps = arrSteps.optJSONObject(j);
					stepsModel.setStep(tempSteps.optString("step"));
					stepsModel.setNumber(tempSteps.optInt("number"));
					listSteps.add(stepsModel);
				}
				recipeModel.setSteps(listSteps);
				dataSet.add(recipeModel);
			}
		}
		return dataSet;
		
	}
}
