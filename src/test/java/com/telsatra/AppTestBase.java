package com.telsatra;

import android.app.Activity;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsatra.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API stand-in on localhost:8080, started once in this
 * JVM and emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(8080);
        server.reset();
        // An installed app is signed; SplashActivity reads its signature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.telsatra").signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        // Each test is a new start of the app, but the design library's snackbar queue is static:
        // a snackbar left by an earlier test's closed screen would hold back every later one.
        Field snackbars = Class.forName("android.support.design.widget.SnackbarManager")
                .getDeclaredField("sSnackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /**
     * Posts a form to the stand-in as another device would, with the encrypted_data of the userid
     * given (or "0"), and answers the JSON body, 4xx included.
     */
    protected JSONObject api(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        String userId = "0";
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i].equals("userid")) {
                userId = keysAndValues[i + 1];
            }
            body.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8")).append('&');
        }
        body.append("encrypted_data=").append(ApiServer.encode(userId));
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs a user up on the stand-in, with a mobile number, and answers the user id. */
    protected int signUp(String username) throws Exception {
        int id = api("user/signup", "username", username, "email", username + "@mail.test", "password", "secret1",
                "fullname", username + " Cook").getJSONObject("User").getInt("userid");
        api("user/completeprofile", "userid", String.valueOf(id), "mobile", "5550100");
        return id;
    }

    /** Stores a normal sign-in for the user, as SignInFragment does, so the app starts signed in. */
    protected void signInAs(int userId, String username) {
        RecipesApp.pref.edit().putString(Constants.LOGIN_WITH, Constants.LOGIN_NORMAL)
                .putString(Constants.LOGIN_USER_ID, String.valueOf(userId))
                .putString(Constants.LOGIN_USERNAME, username).commit();
        RecipesApp app = RecipesApp.getInstance();
        app.setUserId(userId);
        app.setOtherUserId(String.valueOf(userId));
        app.setUserName(username);
        app.setMobile("5550100");
        app.setLoginWith(Constants.LOGIN_NORMAL);
        app.setDeviceID("test-device");
    }

    /** Lets the main looper run, as the device would, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class of the next activity that the given one started. */
    protected static String nextStarted(Activity activity) {
        android.content.Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Scrolls the list to position, as a user would, lays it out (400 px high, so a page of rows
     * doesn't fit) and answers that row's view.
     */
    protected static View scrolledTo(RecyclerView rv, int position) {
        return scrolledTo(rv, position, 400);
    }

    /** The same in a list of the given height (laid out twice: a list may load more while laid out). */
    protected static View scrolledTo(RecyclerView rv, int position, int height) {
        rv.scrollToPosition(position);
        for (int i = 0; i < 2; i++) {
            rv.requestLayout();
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, height);
        }
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Scrolls from the top to the list's last row and answers the text of its view id (null for the loading row). */
    protected static String lastRowText(RecyclerView list, int id) {
        scrolledTo(list, 0);
        scrolledTo(list, list.getAdapter().getItemCount() - 1); // may add the loading row
        View row = scrolledTo(list, list.getAdapter().getItemCount() - 1);
        TextView text = row == null ? null : (TextView) row.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    /** A new row of the list's adapter bound to each position in turn, as a recycled row is; answers its view. */
    @SuppressWarnings("unchecked")
    protected static View recycled(RecyclerView list, int... positions) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(positions[0]));
        for (int position : positions) {
            adapter.bindViewHolder(row, position);
        }
        return row.itemView;
    }

    /** The drawable resource that an image view shows, 0 when it shows none or a loaded picture. */
    protected static int shownImage(View image) {
        Drawable drawable = ((ImageView) image).getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** The live dispatcher threads of every Volley request queue. */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().startsWith("com.android.volley.")).count();
    }
}
