/*
 * Reads a single contest, not a list, from the "contest" object of a response and fills a
 * ContestWinnerModel with its details and the three winner entries, which are kept as raw
 * JSONObject values for the caller to read.
 */
package com.telsatra.parser;

import com.telsatra.model.ContestWinnerModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ContestWinnerParser {
	String response;
	ContestWinnerModel model;

	public ContestWinnerParser(String response) {
		this.response =response;
	}
	/**
	 * Returns null when "code" is not 200, since model is only assigned inside the branch; a
	 * second call on a code-200 response replaces the field with a fresh model.
	 */
	public ContestWinnerModel parseData() throws JSONException {
		JSONObject objMain = new JSONObject(response);
		if (objMain.optInt("code")==200)
		{
			JSONObject objContest = objMain.optJSONObject("contest");
				model = new ContestWinnerModel();
				model.setId(String.valueOf(objContest.optInt("id")));
				model.setName(objContest.optString("name"));
				model.setDescription(objContest.optString("description"));
				model.setStartdate(objContest.optString("startdate"));
				model.setEnddate(objContest.optString("enddate"));
				model.setImage(objContest.optString("image"));
				model.setFirstPrizeImage(objContest.optString("firstprize"));
				model.setSecondPrizeImage(objContest.optString("secondprize"));
				model.setThirdPrizeImage(objContest.optString("thirdprize"));
				model.setIsStarted(objContest.optString("is_start"));
				model.setStartin(objContest.optLong("startin"));
				model.setFirst_winner(objContest.optJSONObject("first_winner"));
				model.setSecond_winner(objContest.optJSONObject("second_winner"));
				model.setThird_winner(objContest.optJSONObject("third_winner"));

		}
		return model;
		
	}

}
