// Stand-in for the Facebook SDK's GraphRequest, only the Graph "me" request: the Graph API is not
// rebuilt. executeAsync answers, on the caller's looper, with the account set by
// LoginManager.setAccount as JSON limited to the "fields" parameter (id, name, email, link),
// or with an error when no account is set or the token belongs to another one.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                FacebookRequestError error = null;
                try {
                    me = execute();
                } catch (JSONException e) {
                    error = new FacebookRequestError(e.getMessage());
                }
                if (me == null && error == null) {
                    error = new FacebookRequestError("Invalid OAuth access token.");
                }
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(error));
                }
            }
        });
    }

    private JSONObject execute() throws JSONException {
        JSONObject account = LoginManager.account();
        if (account == null || accessToken == null
                || !account.optString("id").equals(accessToken.getUserId())) {
            return null;
        }
        account.put("link", "https://www.facebook.com/app_scoped_user_id/" + account.optString("id") + "/");
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        for (String field : fields.split(",")) {
            if (account.has(field.trim())) {
                me.put(field.trim(), account.get(field.trim()));
            }
        }
        return me;
    }
}
