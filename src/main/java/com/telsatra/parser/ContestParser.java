/*
 * Converts a contest list response into ContestModel objects, one per entry of the "contest"
 * array, when the response "code" is 200. Text fields use optString and so default to empty
 * strings, while the id is read as an int and turned into a string.
 */
package com.telsatra.parser;

import com.telsatra.model.ContestModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestParser {
	String response;
	ArrayList<ContestModel> dataSet;
	ContestModel model;

	public ContestParser(String response) {
		this.response =response;
		dataSet= new ArrayList<ContestModel>();
	}
	public ArrayList<ContestModel> parseData() throws JSONException {
		JSONObject objMain = new JSONObject(response);
		if (objMain.optInt("code")==200)
		{
			JSONArray arrContests = objMain.optJSONArray("contest");
			for (int i = 0; i < arrContests.length(); i++) {
				JSONObject temp =arrContests.optJSONObject(i);
				model = new ContestModel();
				// A missing or non-numeric id reads as 0, giving the string "0".
				model.setId(String.valueOf(temp.optInt("id")));
				model.setName(temp.optString("name"));
				model.setDescription(temp.optString("description"));
				model.setStartdate(temp.optString("startdate"));
				model.setEnddate(temp.optString("enddate"));
				model.setImage(temp.optString("image"));
				model.setFirstPrizeImage(temp.optString("firstprize"));
				model.setSecondPrizeImage(temp.optString("secondprize"));
				model.setThirdPrizeImage(temp.optString("thirdprize"));
				model.setIsStarted(temp.optString("is_start"));
				model.setTotalRecipes(temp.optString("total_recipes"));
				// startin and endin are read as longs and default to 0 when absent.
				model.setStartin(temp.optLong("startin"));
				model.setEndin(temp.optLong("endin"));
				dataSet.add(model);
			}
		}
		return dataSet;
		
	}

}
