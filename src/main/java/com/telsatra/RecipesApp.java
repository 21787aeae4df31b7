/*
 * Keeps process-wide state in memory: a static handle to the one Application instance, the
 * preferences file, the add-recipe draft with its edit flag, and the signed-in user's profile and
 * settings as plain fields. onCreate sets up the statics before any activity runs. Screens then
 * reach the user fields through getInstance() and the getters and setters. Nothing in this class
 * writes those fields to the preferences. getUserId chooses between the app's id and the
 * framework's by checking which class called it.
 */
package com.telsatra;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.telsatra.model.AddRecipeDetailsModel;

/**
 * The application object: the preferences, the add-recipe draft and the signed-in user, kept in
 * memory for the whole process.
 */
public class RecipesApp extends Application {

    /**
     * Assigned in onCreate; getInstance returns null if it is called before the application object
     * exists.
     */
    private static RecipesApp instance;

    /**
     * Read by GCMIntentService and SplashActivity first, so it is set up in onCreate.
     */
    public static SharedPreferences pref;

    /**
     * The add-recipe draft. Never null.
     */
    public static AddRecipeDetailsModel modelRecipeDetails = new AddRecipeDetailsModel();

    /**
     * True while the user edits the draft again from its preview.
     */
    public static boolean editEnabled;

    /**
     * Stays 0 until setUserId is called; getUserId hands it only to callers whose class is in
     * com.telsatra.
     */
    private int userId;
    /**
     * Id of the user whose profile opens next; LikersListActivity sets it from a tapped row just
     * before starting ProfileActivity.
     */
    private String otherUserId = "";
    private String deviceID = "";
    private String userName = "";
    private String email = "";
    private String fullname = "";
    private String mobile = "";
    private String website = "";
    private String location = "";
    private String introduction = "";
    private String image = "";
    /**
     * These settings and share flags are "y"/"n" strings, not booleans: notification and vibration
     * start on, while privacy and every share flag start off.
     */
    private String notification = "y";
    private String vibration = "y";
    private String isPrivacy = "n";
    private String loginWith = "";
    private String facebookShare = "n";
    private String twitterShare = "n";
    private String tumblerShare = "n";
    private String googlePlusShare = "n";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Until this line runs, the static is null. MODE_PRIVATE limits the file to this app's
        // uid.
        pref = getSharedPreferences("recipes_prefs", Context.MODE_PRIVATE);
        // Gives the process an empty draft and clears the edit flag before any activity starts.
        modelRecipeDetails = new AddRecipeDetailsModel();
        editEnabled = false;
    }

    public static RecipesApp getInstance() {
        return instance;
    }

    public static void createNewRecipeDetailModel() {
        // Only the static reference moves to the new empty model; code still holding the previous
        // draft object keeps that object.
        modelRecipeDetails = new AddRecipeDetailsModel();
    }

    /**
     * The signed-in user's id (0 when signed out) for the app's code. This name also overrides the
     * hidden framework method Context#getUserId(), which framework code calls on the application
     * (PendingIntent.getActivity, ClipboardManager, ContentResolver, Robolectric's
     * ShadowUserManager, ...) and which must still give the Android user there, so a caller outside
     * com.telsatra gets the framework's value.
     */
    @Override
    public int getUserId() {
        // The new Throwable's trace has this method at index 0 and its direct caller at index 1;
        // the length check sends a trace with too few frames to the framework value.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Only the immediate caller is checked: a call from
        // com.telsatra.activities.ChangePasswordActivity matches the prefix and gets userId. A
        // framework method that app code calls, and that in turn calls getUserId, does not match.
        if (stack.length > 1 && stack[1].getClassName().startsWith("com.telsatra.")) {
            return userId;
        }
        // Any caller outside the prefix, including framework classes, gets Context's Android user
        // id.
        return super.getUserId();
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(String otherUserId) {
        this.otherUserId = otherUserId;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getVibration() {
        return vibration;
    }

    public void setVibration(String vibration) {
        this.vibration = vibration;
    }

    public String getIsPrivacy() {
        return isPrivacy;
    }

    public void setIsPrivacy(String isPrivacy) {
        this.isPrivacy = isPrivacy;
    }

    public String getLoginWith() {
        return loginWith;
    }

    public void setLoginWith(String loginWith) {
        this.loginWith = loginWith;
    }

    public String getFacebookShare() {
        return facebookShare;
    }

    public void setFacebookShare(String facebookShare) {
        this.facebookShare = facebookShare;
    }

    public String getTwitterShare() {
        return twitterShare;
    }

    public void setTwitterShare(String twitterShare) {
        this.twitterShare = twitterShare;
    }

    public String getTumblerShare() {
        return tumblerShare;
    }

    public void setTumblerShare(String tumblerShare) {
        this.tumblerShare = tumblerShare;
    }

    public String getGooglePlusShare() {
        return googlePlusShare;
    }

    public void setGooglePlusShare(String googlePlusShare) {
        this.googlePlusShare = googlePlusShare;
    }
}
