package com.telsatra;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telsatra.activities.CommentActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.fragments.RecipesFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Seeding and screen helpers shared by the feed, recipe-action and comment tests. */
public abstract class FeedTestBase extends AppTestBase {

    /** Posts a recipe as userId, multipart, with the given number of photos; answers its id. */
    protected String addRecipe(int userId, String name, int photos) throws Exception {
        String b = "----feedtest";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[] fields = {"userid", String.valueOf(userId), "encrypted_data", ApiServer.encode(String.valueOf(userId)),
                "name", name, "description", name + " for two", "categoryid", "1", "location", "Lisbon",
                "ingredients", "[{\"name\":\"Salt\",\"quantity\":\"1 tsp\"},{\"name\":\"Rice\",\"quantity\":\"1 cup\"}]",
                "steps", "[{\"description\":\"Boil\"},{\"description\":\"Serve\"}]"};
        for (int i = 0; i < fields.length; i += 2) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1]
                    + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (int n = 1; n <= photos; n++) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"photo" + n + "\"; filename=\"p" + n
                    + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) n, (byte) 0xFF, (byte) 0xD9});
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "recipe/addrecipe").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.getOutputStream().write(out.toByteArray());
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("recipeid");
    }

    /** Starts MainActivity signed in as a new user and answers it once the home pages exist. */
    protected MainActivity openHome(String username) throws Exception {
        return openHome(signUp(username), username);
    }

    protected MainActivity openHome(int userId, String username) {
        signInAs(userId, username);
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    /** The page of the Home tab of the given class (RecipesFragment or MomentsFragment). */
    protected static <T extends Fragment> T page(MainActivity main, Class<T> cls) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    protected static RecyclerView list(Fragment page, int id) {
        return (RecyclerView) page.getView().findViewById(id);
    }

    protected static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Lays the list out around position, as scrolling there would, and answers that row's view. */
    protected static View row(RecyclerView rv, int position) {
        return scrolledTo(rv, position, 800);
    }

    protected static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The intent as the started activity gets it on a device: parcelled, so its "model" is a copy. */
    protected static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Taps the home grid's tile at position and answers the recipe screen once its suggestions arrived. */
    protected static RecipeDetailActivity openRecipe(MainActivity main, int position) {
        RecyclerView grid = list(page(main, RecipesFragment.class), R.id.rvItemsGrid);
        waitUntil(() -> count(grid) > position);
        row(grid, position).performClick();
        RecipeDetailActivity detail = Robolectric.buildActivity(RecipeDetailActivity.class, parcelled(next(main))).setup().get();
        waitUntil(() -> ((RecyclerView) detail.findViewById(R.id.rvSteps)).getAdapter() != null);
        return detail;
    }

    /** Types a comment on the comments screen and taps send. */
    protected static void send(CommentActivity c, String text) {
        ((EditText) c.findViewById(R.id.etComment)).setText(text);
        c.findViewById(R.id.ivSend).performClick();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
