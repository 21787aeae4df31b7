package com.telsatra.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keys, values and the server address shared by the screens.
 */
public class Constants {

    /**
     * The one setting for the server: every web-service URL is BASE_URL + "group/action".
     */
    public static final String BASE_URL = "http://localhost:8080/web/api/";

    public static final String TAG = "Recipes";

    // Intent extra and fragment argument keys
    public static final String FROM_SCREEN = "from_screen";
    /**
     * Must be "recipe_id": GCMIntentService and others put that literal for CommentActivity.
     */
    public static final String RECIPE_ID = "recipe_id";
    public static final String MOMENT_ID = "moment_id";
    public static final String IMAGE_1_PATH = "image_1_path";
    public static final String IMAGE_2_PATH = "image_2_path";
    public static final String IMAGE_3_PATH = "image_3_path";
    public static final String IMAGE_4_PATH = "image_4_path";

    // FROM_SCREEN values
    public static final String EDIT_RECIPE = "edit_recipe";
    public static final String TAB_DISCOVER = "tab_discover";

    // SharedPreferences keys; HOME_VIEW_TYPE holds an int (0 grid, 1 list), the others Strings
    public static final String HOME_VIEW_TYPE = "home_view_type";
    public static final String LOGIN_WITH = "login_with";
    public static final String SOCIAL_ID = "social_id";
    public static final String LOGIN_USER_ID = "login_user_id";
    public static final String LOGIN_USERNAME = "login_username";
    public static final String LOGIN_USER_EMAIL = "login_user_email";
    public static final String LOGIN_USER_FULLNAME = "login_user_fullname";
    public static final String LOGIN_USER_IMAGE = "login_user_image";
    public static final String LOGIN_USER_NOTIFICATION = "login_user_notification";
    public static final String LOGIN_USER_VIBRATION = "login_user_vibration";

    /**
     * Values stored under LOGIN_WITH. The social ones are also sent as the checkuser "type".
     */
    public static final String LOGIN_NORMAL = "n";
    public static final String LOGIN_FACEBOOK = "f";
    public static final String LOGIN_TWIITER = "t";
    public static final String LOGIN_G_PLUS = "g";

    // Request parameter names and values; logout sends the same names as literals
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_DEVICE_TYPE = "device_type";
    public static final String ANDROID = "android";

    // Placeholders: the Twitter login is a stand-in here
    public static final String TWITTER_CONSUMER_KEY = "twitter-consumer-key";
    public static final String TWITTER_CONSUMER_SECRET = "twitter-consumer-secret";

    /**
     * The "encrypted_data" token sent with every API call for the user id given ("0" before
     * sign-in): the lowercase hex SHA-256 of the UTF-8 bytes of id + ":telsatra". The API
     * stand-in checks exactly this rule.
     */
    public static String encode(String id) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((id + ":telsatra").getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
