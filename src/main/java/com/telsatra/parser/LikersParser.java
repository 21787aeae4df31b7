/*
 * Maps each object of the "users" array in a code-200 response to a LikersModel with username,
 * full name, id and image, all read as strings.
 */
package com.telsatra.parser;

import com.telsatra.model.LikersModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikersParser {
	String response;
	ArrayList<LikersModel> dataSet;
	LikersModel model;

	public LikersParser(String response) {
		this.response =response;
		dataSet= new ArrayList<LikersModel>();
	}
	/**
	 * dataSet lives for the whole instance, so repeated calls append duplicates; any code other
	 * than 200 returns an empty list.
	 */
	public ArrayList<LikersModel> parseData() throws JSONException {
		JSONObject objMain = new JSONObject(response);
		if (objMain.optInt("code")==200)
		{
			JSONArray arrLikers = objMain.optJSONArray("users");
			for (int i = 0; i < arrLikers.length(); i++) {
				JSONObject temp =arrLikers.optJSONObject(i);
				model = new LikersModel();
				model.setUsername(temp.optString("username"));
				model.setFullname(temp.optString("fullname"));
				model.setId(temp.optString("id"));
				model.setImage(temp.optString("image"));
				dataSet.add(model);
			}
		}
		return dataSet;
		
	}

}
