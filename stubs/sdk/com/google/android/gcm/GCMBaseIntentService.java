// Stand-in for the legacy GCM client's GCMBaseIntentService: the IntentService that
// GCMIntentService extends. onHandleIntent dispatches the intents GcmBroadcastReceiver hands it
// (com.google.android.c2dm.intent.RECEIVE -> onMessage; REGISTRATION with registration_id ->
// onRegistered, with unregistered -> onUnregistered, with error -> onError) and then completes
// the wakeful intent that WakefulBroadcastReceiver.startWakefulService started.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    /** Public, so that a test can hand it an intent directly. */
    @Override
    public final void onHandleIntent(Intent intent) {
        try {
            Context context = getApplicationContext();
            String action = intent == null ? null : intent.getAction();
            if (ACTION_RECEIVE.equals(action)) {
                onMessage(context, intent);
            } else if (ACTION_REGISTRATION.equals(action)) {
                String registrationId = intent.getStringExtra("registration_id");
                String unregistered = intent.getStringExtra("unregistered");
                String error = intent.getStringExtra("error");
                if (registrationId != null) {
                    onRegistered(context, registrationId);
                } else if (unregistered != null) {
                    onUnregistered(context, unregistered);
                } else if (error != null) {
                    onError(context, error);
                }
            }
        } finally {
            if (intent != null) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
    }
}
