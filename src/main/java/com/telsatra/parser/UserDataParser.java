/*
 * Turns JSON response strings into lists of user or notification models. Each parse method builds
 * a JSONObject from the stored response and reads anything only when its integer "code" is 200. It
 * then walks one named array, creating a model per element and copying string fields with
 * optString. Results go into the list fields, which are never cleared, so repeated parse calls on
 * one instance append to the same list object they return. The two-string constructor also keeps a
 * block-list response, which parseDataFollowers uses to mark blocked followers.
 */
package com.telsatra.parser;

import com.telsatra.model.NotificationModel;
import com.telsatra.model.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataParser {

	/**
	 * Raw JSON text that every parse method reads; it is parsed again on each call.
	 */
	String	response;
	/**
	 * Scratch reference that is reassigned for each array element, so after a parse it points at
	 * the last model added.
	 */
	UserModel	model;
	NotificationModel	notificationModel;
	/**
	 * Shared by all UserModel parse methods, so calling two of them on one instance returns the
	 * same list holding both results.
	 */
	ArrayList<UserModel> dataSet;
	ArrayList<NotificationModel> dataSetNotification;
	String blockResponse;
	public UserDataParser(String response) {
		this.response = response;
		dataSet = new ArrayList<UserModel>();
		dataSetNotification = new ArrayList<NotificationModel>();
	}

    /**
     * Here response2 is the block-list JSON. dataSetNotification is not created on this path, so
     * notification parsing needs the one-argument constructor.
     */
    public UserDataParser(String response,String response2) {
        this.response = response;
        this.blockResponse = response2;
        dataSet = new ArrayList<UserModel>();
    }

	public ArrayList<UserModel> parseData()throws JSONException {
		JSONObject objMain = new JSONObject(response);
		// optInt gives 0 when "code" is absent, so a missing or non-200 code returns dataSet with
		// no entries added.
		if (objMain.optInt("code") == 200) {
			JSONArray objFollowers = objMain.optJSONArray("followers");
            for (int i = 0; i < objFollowers.length(); i++) {
                model  = new UserModel();
                JSONObject temp = objFollowers.optJSONObject(i);
                model.setUserid(temp.optString("userid"));
                model.setUsername(temp.optString("username"));
                model.setFullname(temp.optString("fullname"));
                model.setUserImage(temp.optString("userimage"));
                // optString yields an empty string for absent keys, so a missing field becomes ""
                // rather than raising an error.
                model.setIsDefaultFollower(temp.optString("isdefaultfollower"));
                model.setIsFollow(temp.optString("isfollow"));
                dataSet.add(model);
            }
		}
		return dataSet;
	}
	/**
	 * Same mapping as parseData, but it reads the "suggested" array instead of "followers".
	 */
	public ArrayList<UserModel> parseSuggestedData()throws JSONException {
		JSONObject objMain = new JSONObject(response);
		if (objMain.optInt("code") == 200) {
			JSONArray objSuggested = objMain.optJSONArray("suggested");
            for (int i = 0; i < objSuggested.length(); i++) {
                model  = new UserModel();
                JSONObject temp = objSuggested.optJSONObject(i);
                model.setUserid(temp.optString("userid"));
                model.setUsername(temp.optString("username"));
                model.setFullname(temp.optString("fullname"));
                model.setUserImage(temp.optString("userimage"));
                model.setIsDefaultFollower(temp.optString("isdefaultfollower"));
                model.setIsFollow(temp.optString("isfollow"));
                dataSet.add(model);
            }
		}
		return dataSet;
	}

	/**
	 * Every entry here comes from a block list, so isBlocked is set to "y" without reading it from
	 * the JSON, and isdefaultfollower is not copied.
	 */
	public ArrayList<UserModel> parseBlockList()throws JSONException {
		JSONObject objMain = new JSONObject(response);
		if (objMain.optInt("code") == 200) {
			JSONArray objBlock = objMain.optJSONArray("block");
            for (int i = 0; i < objBlock.length(); i++) {
                model  = new UserModel();
                JSONObject temp = objBlock.optJSONObject(i);
                model.setUserid(temp.optString("userid"));
                model.setUsername(temp.optString("username"));
                model.setFullname(temp.optString("fullname"));
                model.setUserImage(temp.optString("userimage"));
				model.setIsFollow(temp.optString("isfollow"));
                model.setIsBlocked("y");
                dataSet.add(model);
            }
		}
		return dataSet;
	}
	
	
	/**
	 * Reads the "following" array, copies no isdefaultfollower field and leaves isBlocked unset.
	 */
	public ArrayList<UserModel> parseDataFollowings()throws JSONException {
		JSONObject objMain = new JSONObject(response);
        if (objMain.optInt("code") == 200) {
            JSONArray objFollowings = objMain.optJSONArray("following");
            for (int i = 0; i < objFollowings.length(); i++) {
                model  = new UserModel();
                JSONObject temp = objFollowings.optJSONObject(i);
                model.setUserid(temp.optString("userid"));
                model.setUsername(temp.optString("username"));
                model.setFullname(temp.optString("fullname"));
                model.setUserImage(temp.optString("userimage"));
                model.setIsFollow(temp.optString("isfollow"));
                dataSet.add(model);
            }
        }
		return dataSet;
	}

    /**
     * Requires the two-string constructor. Both responses must report code 200 before any follower
     * is added.
     */
    public ArrayList<UserModel> parseDataFollowers()throws JSONException {
        JSONObject objMain = new JSONObject(response);
        JSONObject objMain2 = new JSONObject(blockResponse);
        if (objMain.optInt("code") == 200 && objMain2.optInt("code") == 200) {
            JSONArray objFollowers = objMain.optJSONArray("followers");
            JSONArray objBlock = objMain2.optJSONArray("block");
            for (int i = 0; i < objFollowers.length(); i++) {
                model  = new UserModel();
                JSONObject temp = objFollowers.optJSONObject(i);
                model.setUserid(temp.optString("userid"));
                model.setUsername(temp.optString("username"));
                model.setFullname(temp.optString("fullname"));
                model.setUserImage(temp.optString("userimage"));
                model.setIsDefaultFollower(temp.optString("isdefaultfollower"));
                model.setIsFollow(temp.optString("isfollow"));
                /** Check blocked **/
                for (int j = 0; j < objBlock.length(); j++) {
                    // The inner scan sets "n" on each non-matching block entry and "y" followed by
                    // break on a userid match, so the last value is "y" exactly when a match
                    // exists. Example: with block ids [5, 7], follower 7 gets "n" at j=0, then "y"
                    // at j=1, and the scan stops. When the block array is empty, isBlocked is
                    // never set for that follower.
                    if (objBlock.getJSONObject(j).optString("userid").equals(temp.optString("userid"))) {
                        model.setIsBlocked("y");
                        break;
                    }
                    else
                        model.setIsBlocked("n");
                }
                dataSet.add(model);
            }
        }
        return dataSet;
    }

	/**
	 * Maps each "notification" element onto a NotificationModel. JSON keys differ from the setter
	 * names, for example "fromid" to fromId and "postimage" to the post image URL.
	 */
	public ArrayList<NotificationModel> parseNotificationFollowings()throws JSONException {
		JSONObject objMain = new JSONObject(response);
		if (objMain.optInt("code") == 200) {
			JSONArray objNotifications = objMain.optJSONArray("notification");
            for (int i = 0; i < objNotifications.length(); i++) {
                notificationModel  = new NotificationModel();
                JSONObject temp = objNotifications.optJSONObject(i);
                notificationModel.setNotification_id(temp.optString("notificationid"));
                notificationModel.setNotification_msg(temp.optString("message"));
                notificationModel.setNotification_post_id(temp.optString("postid"));
                notificationModel.setNotification_title(temp.optString("title"));
                notificationModel.setNotification_postimg_url(temp.optString("postimage"));
                notificationModel.setNotification_timestamp(temp.optString("timestamp"));
                notificationModel.setNotification_username(temp.optString("username"));
                notificationModel.setNotification_userimg(temp.optString("userimage"));
                notificationModel.setNotification_fromId(temp.optString("fromid"));
                notificationModel.setNotification_type(temp.optString("type"));
                notificationModel.setNotification_read(temp.optString("read"));
                notificationModel.setFollow_request(temp.optString("follow_request"));
                notificationModel.setFollow_id(temp.optString("follow_id"));
                // Appends to dataSetNotification, which only the one-argument constructor creates.
                dataSetNotification.add(notificationModel);
            }
		}
		return dataSetNotification;
	}
}
