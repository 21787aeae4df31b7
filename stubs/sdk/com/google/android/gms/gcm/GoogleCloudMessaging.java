// Stand-in for Google Play services' GoogleCloudMessaging: push is not rebuilt. register() makes
// no network call; it returns a registration id derived from this device (ANDROID_ID), the
// package and the sender ids, stable across calls and never empty.
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder seed = new StringBuilder(androidId == null ? "device" : androidId)
                .append('|').append(context.getPackageName());
        for (String senderId : senderIds) {
            seed.append('|').append(senderId);
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder("APA91b");
            for (byte b : hash) {
                id.append(String.format("%02x", b));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
