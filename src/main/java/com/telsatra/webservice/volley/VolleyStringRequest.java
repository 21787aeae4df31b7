package com.telsatra.webservice.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A StringRequest sent once, with a 60 s timeout, like the app's other requests. Callers override
 * getParams for the form fields.
 */
public class VolleyStringRequest extends StringRequest {

    public VolleyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
    }
}
