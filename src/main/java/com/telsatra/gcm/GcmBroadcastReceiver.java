/*
 * Hands an incoming push broadcast to GCMIntentService by retargeting the same intent at it and
 * starting it with startWakefulService, which holds a wake lock while the service starts. It then
 * reports RESULT_OK as the broadcast result.
 */
package com.telsatra.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.telsatra.GCMIntentService;

public class GcmBroadcastReceiver  extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("On Message Load", "Got it");
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
         Log.i("Intent Action", "==>>" + intent.getAction());
        Log.i("Status", "Data Recieved on Push");
    }
}
