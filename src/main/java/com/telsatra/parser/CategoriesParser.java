/*
 * Builds one CategoryModel per element of the response's "category" array, copying id, name, image
 * and icon; when "code" is not 200 the returned list is empty.
 */
package com.telsatra.parser;

import com.telsatra.model.CategoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesParser {
	String response;
	ArrayList<CategoryModel> dataSet;
	CategoryModel model;

	public CategoriesParser(String response) {
		this.response =response;
		dataSet= new ArrayList<CategoryModel>();
	}
	/**
	 * Call once per instance: dataSet is created in the constructor and appended to here, so a
	 * second call adds every category again to the same list.
	 */
	public ArrayList<CategoryModel> parseData() throws JSONException {
		JSONObject objMain = new JSONObject(response);
		if (objMain.optInt("code")==200)
		{
			JSONArray arrCategories = objMain.optJSONArray("category");
			for (int i = 0; i < arrCategories.length(); i++) {
				JSONObject temp =arrCategories.optJSONObject(i);
				model = new CategoryModel();
				model.setId(temp.optInt("id"));
				model.setName(temp.optString("name"));
				model.setImage(temp.optString("image"));
				model.setIcon(temp.optString("icon"));
				dataSet.add(model);
			}
		}

		return dataSet;
		
	}

}
