package com.telsatra.webservice.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.telsatra.RecipesApp;

/**
 * The app-wide Volley queue, created on first use from the application context.
 */
public class VolleySetup {
    private static RequestQueue requestQueue;
    private static RecipesApp queueOwner;

    /**
     * One queue per application object: a new one is made only if the application was created
     * again (as under a test runner), and the old one is stopped.
     */
    public static synchronized RequestQueue getRequestQueue() {
        RecipesApp app = RecipesApp.getInstance();
        if (requestQueue == null || queueOwner != app) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(app);
            queueOwner = app;
        }
        return requestQueue;
    }
}
