package com.telsatra.webservice;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.webservice.volley.VolleyStringRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded POSTs to the API on the app-wide queue, reported through a ResponseListener.
 */
public class VolleyRequest {

    private static final Object REQUEST_TAG = new Object();

    public interface ResponseListener {
        void requestStarted();

        void requestCompleted(String response, String key) throws XmlPullParserException;

        /**
         * @param message the "message" of the server's JSON answer, else Volley's error text
         * @param code    the HTTP status, or 0 when there was no response
         */
        void requestEndedWithError(String message, int code);
    }

    /**
     * Calls requestStarted, then sends params as a form POST with headers. The answer's body
     * goes to requestCompleted together with key; a failure goes to requestEndedWithError.
     * ctx is not used to show anything, so any Context will do.
     */
    public static void postRequest(Context ctx, String url, final Map<String, String> params, final Map<String, String> headers, final ResponseListener listener, final String key) {
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    listener.requestCompleted(response, key);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = 0;
                String message = null;
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                    if (error.networkResponse.data != null) {
                        try {
                            JSONObject body = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                            String serverMessage = body.optString("message");
                            if (!serverMessage.isEmpty()) {
                                message = serverMessage;
                            }
                        } catch (JSONException e) {
                            // not a JSON answer
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (message == null) {
                    message = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
                }
                listener.requestEndedWithError(message, code);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> all = new HashMap<>(super.getHeaders());
                if (headers != null) {
                    all.putAll(headers);
                }
                return all;
            }
        };
        request.setTag(REQUEST_TAG);
        listener.requestStarted();
        VolleySetup.getRequestQueue().add(request);
    }

    /**
     * Cancels the postRequest calls still in flight; their listeners hear nothing more. Later
     * requests are not affected.
     */
    public static void cancelAPIRequest() {
        VolleySetup.getRequestQueue().cancelAll(REQUEST_TAG);
    }
}
