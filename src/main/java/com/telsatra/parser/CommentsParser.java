/*
 * Reads a JSON response and, when its "code" is 200, maps each object in the "comment" array to a
 * CommentsModel carrying user details, the comment text and its time and date; otherwise the list
 * comes back empty.
 */
package com.telsatra.parser;

import com.telsatra.model.CommentsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsParser {
	String response;
	ArrayList<CommentsModel> dataSet;
	CommentsModel model;

	public CommentsParser(String response) {
		this.response =response;
		dataSet= new ArrayList<CommentsModel>();
	}
	/**
	 * Throws JSONException if the response is not valid JSON; absent fields become empty strings
	 * through optString, and a 200 response must carry a "comment" array because optJSONArray
	 * gives null otherwise and length() is called on it.
	 */
	public ArrayList<CommentsModel> parseData() throws JSONException {
		JSONObject objMain = new JSONObject(response);
		if (objMain.optInt("code")==200)
		{
			JSONArray arrComments = objMain.optJSONArray("comment");
			for (int i = 0; i < arrComments.length(); i++) {
				JSONObject temp =arrComments.optJSONObject(i);
				model = new CommentsModel();
				model.setUserID(temp.optString("userid"));
				model.setCommentID(temp.optString("commentid"));
				model.setUsername(temp.optString("username"));
				model.setFullname(temp.optString("fullname"));
				model.setUserimage(temp.optString("userimage"));
				model.setComment(temp.optString("comment"));
				model.setCommentTime(temp.optString("commenttime"));
				model.setCommentDate(temp.optString("commentdate"));
				dataSet.add(model);
			}
		}
		return dataSet;
		
	}

}
