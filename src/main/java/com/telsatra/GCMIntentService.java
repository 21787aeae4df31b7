/*
 * Receives GCM push messages and turns each one into a system notification whose tap target
 * depends on the message type. On each message, onMessage first copies the extras into instance
 * fields through dumpIntent, and then generateNotification reads those fields, so that order must
 * be kept. The fields are shared instance state and keep their values between messages.
 * Registration callbacks only log. An unregister callback clears the GCM registration only when
 * the device is marked as registered on the server. Login details and notification preferences are
 * read from RecipesApp.pref.
 */
package com.telsatra;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.telsatra.activities.CommentActivity;
import com.telsatra.activities.ContestListActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.activities.RecipesWebviewActivity;
import com.telsatra.activities.SignInSignUpActivity;
import com.telsatra.utils.Constants;
import com.telsatra.utils.Utils;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * title and message become the notification's title and body text; dumpIntent sets them from
     * each incoming message.
     */
    private String productId, message, title;
    private int groupPosition;
    /**
     * Decides the tap target in generateNotification; it starts empty so the equals checks never
     * run on null before the first message arrives.
     */
    private String type = "";
    private String from_user_id = "";
    private String post_id = "";
    private String link = "";
    public SharedPreferences prefs;

    public GCMIntentService() {

        // The base class is given the GCM sender ID that this app's messages come from.
        super(Utils.GCM_SENDER_ID);
    }


    // Called when the device encounters an error
    @Override
    protected void onError(Context context, String regId) {
        Log.e(getClass().getSimpleName(), "error registration id : "
                + regId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        Log.e("GCMBaseIntentService", "Message Received");
        // Must run before generateNotification, which builds the notification only from the fields
        // this call sets.
        dumpIntent(intent);
        generateNotification(context);
        handleMessage(context, intent);
    }

    @Override
    protected void onRegistered(Context context, String regId) {

        handleRegistration(context, regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {

        Log.e("GCMBaseIntentService", "Device unregistered");
        // Only a device that the registrar has marked as registered on the server is unregistered
        // from GCM; otherwise the callback is just logged.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            GCMRegistrar.unregister(context);
        } else {
            Log.e("GCMBaseIntentService", "Ignoring unregister callback");
        }
    }

    private void handleMessage(Context context, Intent intent) {

    }

    private void handleRegistration(Context context, String regId) {

        Log.e(getClass().getSimpleName(), "Handling Registration"
                + regId);
    }

    private void generateNotification(Context context) {

        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        // A non-empty stored login method means a user is signed in, so the stored profile is
        // copied into the RecipesApp singleton before the target screen opens. Any other stored
        // state sends the tap to SignInSignUpActivity instead.
        if (RecipesApp.pref.getString(Constants.LOGIN_WITH, null) != null && !RecipesApp.pref.getString(Constants.LOGIN_WITH, null).equals("")) {
            RecipesApp.getInstance().setLoginWith(RecipesApp.pref.getString(Constants.LOGIN_WITH, null));
            RecipesApp.getInstance().setUserId(Integer.parseInt(RecipesApp.pref.getString(Constants.LOGIN_USER_ID, null)));
            RecipesApp.getInstance().setUserName(RecipesApp.pref.getString(Constants.LOGIN_USERNAME, null));
            RecipesApp.getInstance().setEmail(RecipesApp.pref.getString(Constants.LOGIN_USER_EMAIL, null));
            RecipesApp.getInstance().setFullname(RecipesApp.pref.getString(Constants.LOGIN_USER_FULLNAME, null));
            RecipesApp.getInstance().setImage(RecipesApp.pref.getString(Constants.LOGIN_USER_IMAGE, null));

            // A stored notification preference of "n" suppresses the notification entirely, but
            // only after the profile has already been restored.
            if (RecipesApp.pref.getString(Constants.LOGIN_USER_NOTIFICATION, null).equals("n")) {
                return;
            } else if (type.equals("likepost")) {

                intent = new Intent(this, RecipeDetailActivity.class);
                intent.putExtra(Constants.FROM_SCREEN, "likepost");
                intent.putExtra("recipe_id", post_id);
            } else if (type.equals("commentpost")) {

                intent = new Intent(this, CommentActivity.class);
                intent.putExtra(Constants.FROM_SCREEN, "commentpost");
                intent.putExtra("recipe_id", post_id);
            } else if (type.equals("followyou")) {
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("touserid", RecipesApp.pref.getString(Constants.LOGIN_USER_ID, null));
                intent.putExtra(Constants.FROM_SCREEN, "followyou");
            } else if (type.equals("followyouaccepted")) {

                intent = new Intent(this, MainActivity.class);
                intent.putExtra("touserid", RecipesApp.pref.getString(Constants.LOGIN_USER_ID, null));
                intent.putExtra(Constants.FROM_SCREEN, "followyouaccepted");

            } else if (type.equals("likemomment")) {

                intent = new Intent(this, MainActivity.class);
                intent.putExtra(Constants.FROM_SCREEN, "likemomment");

            } else if (type.equals("commentmomment")) {

                intent = new Intent(this, CommentActivity.class);
                intent.putExtra(Constants.FROM_SCREEN, "commentmomment");
                intent.putExtra("recipe_id", post_id);
            } else if (type.equals("startcontest") || type.equals("newcontest")) {

                // Start and new contest messages both open the contest list with the startcontest
                // marker; the end and all three winner types share the endcontest marker below.
                intent = new Intent(this, ContestListActivity.class);
                intent.putExtra(Constants.FROM_SCREEN, "startcontest");
            } else if (type.equals("endcontest") || type.equals("firstwinner") || type.equals("secondwinner") || type.equals("thirdwinner")) {

                intent = new Intent(this, ContestListActivity.class);
                intent.putExtra(Constants.FROM_SCREEN, "endcontest");
            } else if (type.equals("followyouprivacy")) {

                intent = new Intent(this, MainActivity.class);
                intent.putExtra(Constants.FROM_SCREEN, "followyouprivacy");
                intent.putExtra("from_user_id", from_user_id);
            } else if (type.equals("adminnotification")) {
                intent = new Intent(this, RecipesWebviewActivity.class);
                intent.putExtra(Constants.FROM_SCREEN, "adminnotification");
                intent.putExtra("url", link);
            } else {
                // Unknown types open MainActivity without extras. This includes the text "null"
                // that dumpIntent stores when the type extra is missing.
                intent = new Intent(this, MainActivity.class);
            }
        } else {
            intent = new Intent(this, SignInSignUpActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Using the current time as the request code gives each notification its own
        // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
        // notification still showing. The long time value is truncated to int.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder;
        // Big text style shows the whole message when the notification is expanded, and auto
        // cancel removes the notification once it is tapped.
        mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The default notification sound is attached only when the stored vibration preference is
        // exactly "y"; for any other value, or none, this builder sets no sound.
        if ("y".equals(RecipesApp.pref.getString(Constants.LOGIN_USER_VIBRATION, null))) {
            mBuilder.setSound(soundUri);
        }
        mBuilder.setContentIntent(contentIntent);
        // A time-based ID keeps each notification separate instead of replacing the previous one.
        mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());

    }

    /**
     * Appending "" turns a missing string extra into the text "null" rather than null, so later
     * equals calls cannot throw. For adminnotification the title comes from the message and the
     * body shows the link instead of the message text. link is replaced only when its key is
     * present; otherwise it keeps the value from an earlier message.
     */
    public void dumpIntent(Intent i) {

        Bundle bundle = i.getExtras();
        if (bundle != null) {
            try {
                title = getString(R.string.app_name);
                message = bundle.getString("message") + "";
                if (bundle.containsKey("link")) {
                    link = bundle.getString("link") + "";
                }
                type = bundle.getString("type") + "";
                if (type.equals("adminnotification")) {
                    title = bundle.getString("title") + "";
                    message = bundle.getString("link") + "";
                }
                from_user_id = bundle.getString("fromuserid") + "";
                post_id = bundle.getString("postid") + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
