// Stand-in for the legacy GCM client's GCMRegistrar: no GCM service is called. It keeps the
// "registered on server" flag in shared preferences; unregister clears it (and, without a GCM
// service, sends no UNREGISTER intent, so onUnregistered is not called back).
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    /** Hook for a test or run: marks this device as known to the app's server. */
    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    public static void unregister(Context context) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, false).commit();
    }
}
