/*
 * Exercises ana's own profile through the UI and checks the results through the API. The @Before
 * method creates ana with Soup and Stew, gives bo Pancakes and Waffles that ana marks tasty, then
 * opens MainActivity on the You tab. Each test then deletes, unmarks, clears or edits recipes by
 * tapping views, and compares what the views show with what the server returns. The helpers post a
 * recipe with a photo as a multipart body, confirm an AlertDialog, count ana's tasty recipes on
 * the server, and read which recipe each grid tile opens. The fields me and main are set in that
 * @Before method, which every test depends on.
 */
package com.telsatra;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.telsatra.activities.EditRecipe;
import com.telsatra.activities.MainActivity;
import com.telsatra.fragments.EditRecipeFragment;
import com.telsatra.fragments.PostsProfileFragment;
import com.telsatra.fragments.ProfileFragment;
import com.telsatra.fragments.SettingFragment;
import com.telsatra.fragments.TastyRecipesProfileFragment;
import com.telsatra.model.RecipesModel;
import com.telsatra.webservice.volley.VolleySetup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import apiserver.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class OwnRecipesTest extends SocialTestBase {

    private int me;
    private MainActivity main;

    /** ana posted Soup and Stew; she keeps both of bo's recipes as tasty. She opens her profile. */
    @Before
    public void openOwnProfile() throws Exception {
        // Recipes are added in order and the app lists newest first, so Stew is the first tile and
        // the first entry of the profile's recipe array.
        me = signUp("ana");
        int bo = signUp("bo");
        api("recipe/addrecipe", "userid", String.valueOf(me), "name", "Soup");
        api("recipe/addrecipe", "userid", String.valueOf(me), "name", "Stew");
        for (String name : new String[]{"Pancakes", "Waffles"}) {
            String id = api("recipe/addrecipe", "userid", String.valueOf(bo), "name", name).getString("recipeid");
            // favouriterecipe is the call that marks a recipe tasty; tastyCount reads these back
            // through testyrecipe.
            api("recipe/favouriterecipe", "userid", String.valueOf(me), "recipeid", id);
        }
        signInAs(me, "ana");
        main = openMain();
        // The You tab shows the profile, whose pages the tests reach with shown().
        main.findViewById(R.id.tvTabYou).performClick();
    }

    /** Posts a recipe with one photo (a PNG of the stand-in) as the app does, multipart; answers the photo's URL. */
    private String postWithPhoto(String name) throws Exception {
        // The boundary separates the parts, so it must not occur inside any field value or in the
        // image bytes.
        String b = "----b";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Names and values alternate: even indexes are field names and the following odd index is
        // each one's value.
        String[] fields = {"userid", String.valueOf(me), "encrypted_data", ApiServer.encode(String.valueOf(me)), "name", name,
                "categoryid", "1", "preparetime", "20 min", "description", "Warm"};
        for (int i = 0; i < fields.length; i += 2) {
            // Each part is a "--" boundary line, a Content-Disposition header, a blank line, then
            // the value and CRLF.
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes());
        }
        // The filename marks this part as a file upload; it carries no Content-Type header of its
        // own.
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"photo1\"; filename=\"a.png\"\r\n\r\n").getBytes());
        // The bytes come from the server's own /img/dish.png, so a real PNG is uploaded.
        body.write(new URL("http://localhost:" + server.port() + "/img/dish.png").openStream().readAllBytes());
        // The closing delimiter is the boundary with a trailing "--", which ends the body.
        body.write(("\r\n--" + b + "--\r\n").getBytes());
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "recipe/addrecipe").openConnection();
        // With output on, writing the body switches HttpURLConnection's method from GET to POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.getOutputStream().write(body.toByteArray());
        // Reading the input stream completes the request and throws on an HTTP error status; the
        // first thumb of the first recipe in the answer is the photo's URL.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONArray("recipe").getJSONObject(0).getJSONArray("thumb").getString(0);
    }

    /** Checks the message of the dialog shown and taps its positive button. */
    private void confirm(int message) {
        // The dialog can appear only after an answer comes back, so the test polls until the
        // latest dialog is a support AlertDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private int tastyCount() throws Exception {
        // Counted on the server, so the result does not depend on what the views show.
        return api("recipe/testyrecipe", "userid", String.valueOf(me)).getJSONArray("recipe").length();
    }

    @Test
    public void deleteOwnRecipe() throws Exception {
        View posts = shown(main, PostsProfileFragment.class).getView();
        // On the posts grid this icon removes the recipe, as the server count below expects.
        rows(posts, R.id.rvItemsGrid, 2).getChildAt(0).findViewById(R.id.ivFavIcon).performClick();
        holds(posts, R.id.rvItemsGrid, 1);
        // totalrecipe falls from 2 to 1 once the deletion has reached the server.
        assertEquals(1, api("user/profile", "userid", String.valueOf(me)).getInt("totalrecipe"));
    }

    @Test
    public void removeOneTastyRecipe() throws Exception {
        View tasty = shown(main, TastyRecipesProfileFragment.class).getView();
        rows(tasty, R.id.rvItemsGrid, 2).getChildAt(0).findViewById(R.id.ivFavIcon).performClick();
        holds(tasty, R.id.rvItemsGrid, 1);
        assertEquals(1, tastyCount());
    }

    @Test
    public void removeTwoRecipesBeforeEitherAnswer() throws Exception {
        View[] pages = {shown(main, PostsProfileFragment.class).getView(), shown(main, TastyRecipesProfileFragment.class).getView()};
        long threads = volleyThreads();
        for (View page : pages) {
            RecyclerView grid = rows(page, R.id.rvItemsGrid, 2);
            // Both tiles are tapped before either removal answers, so the two requests overlap.
            grid.getChildAt(0).findViewById(R.id.ivFavIcon).performClick();
            grid.getChildAt(1).findViewById(R.id.ivFavIcon).performClick();
            holds(page, R.id.rvItemsGrid, 0);
        }
        // Both posts are gone on the server as well as from the grid.
        assertEquals(0, api("user/profile", "userid", String.valueOf(me)).getInt("totalrecipe"));
        assertEquals(0, tastyCount());
        assertTrue(volleyThreads() < threads + 5); // the app's queue, not one per tap
    }

    /** The recipe each tile of the grid opens, in order. */
    private String[] tiles(RecyclerView grid) {
        String[] titles = new String[grid.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            // Each click starts one activity, and getNextStartedActivity takes that intent, so the
            // loop reads one intent per tile in order.
            grid.getChildAt(i).findViewById(R.id.item_image).performClick();
            titles[i] = ((RecipesModel) shadowOf(main).getNextStartedActivity().getSerializableExtra("model")).getTitle();
        }
        return titles;
    }

    /** Four tasty recipes; the first goes in the list, then the grid shows the other three; one goes there, then the list shows two. */
    @Test
    public void tastyRecipeRemovedInOneViewIsGoneFromTheOther() throws Exception {
        // With these two, ana has four tasty recipes, newest first: Crumble, Scones, Waffles,
        // Pancakes.
        int cy = signUp("cy");
        for (String name : new String[]{"Scones", "Crumble"}) {
            String id = api("recipe/addrecipe", "userid", String.valueOf(cy), "name", name).getString("recipeid");
            api("recipe/favouriterecipe", "userid", String.valueOf(me), "recipeid", id);
        }
        // The right-hand action opens settings, and layout_recipe opens the tasty page that has
        // the list and grid toggles.
        shown(main, ProfileFragment.class).getView().findViewById(R.id.ivRightAction).performClick();
        shown(main, SettingFragment.class).getView().findViewById(R.id.layout_recipe).performClick();
        View tasty = shown(main, TastyRecipesProfileFragment.class).getView();
        rows(tasty, R.id.rvItemsGrid, 4);
        // RequestQueue.getSequenceNumber increments its counter on every call as well as for every
        // request added, so it works as a request counter here.
        int requests = VolleySetup.getRequestQueue().getSequenceNumber();
        tasty.findViewById(R.id.ivlist).performClick();
        RecyclerView list = (RecyclerView) tasty.findViewById(R.id.rvItemsList);
        waitUntil(() -> list.getChildCount() > 0);
        // Removes the first item, Crumble, from the list view.
        list.getChildAt(0).findViewById(R.id.ibAddToFavorite).performClick();
        holds(tasty, R.id.rvItemsList, 3);
        tasty.findViewById(R.id.ivGrid).performClick();
        // Back in the grid, three tiles must remain; Crumble, removed from the list, must not come
        // back.
        RecyclerView grid = rows(tasty, R.id.rvItemsGrid, 3);
        assertArrayEquals(new String[]{"Scones", "Waffles", "Pancakes"}, tiles(grid));
        // Tile 1 is Waffles, which leaves Scones and Pancakes.
        grid.getChildAt(1).findViewById(R.id.ivFavIcon).performClick();
        holds(tasty, R.id.rvItemsGrid, 2);
        tasty.findViewById(R.id.ivlist).performClick();
        rows(tasty, R.id.rvItemsList, 2);
        // The list's second row is Pancakes, so the Waffles removed in the grid is gone from the
        // list as well.
        assertEquals("Pancakes", text(list.getChildAt(1), R.id.tvItemName));
        assertEquals(2, tastyCount());
        // The two removals and this call: the one page held all, so no further page was asked for.
        assertEquals(requests + 3, VolleySetup.getRequestQueue().getSequenceNumber());
    }

    @Test
    public void clearAllTastyRecipesAfterConfirming() throws Exception {
        shown(main, ProfileFragment.class).getView().findViewById(R.id.ivRightAction).performClick();
        shown(main, SettingFragment.class).getView().findViewById(R.id.layout_recipe).performClick();
        View tasty = shown(main, TastyRecipesProfileFragment.class).getView();
        rows(tasty, R.id.rvItemsGrid, 2);
        // Clear all asks for confirmation first; nothing is sent until the positive button is
        // tapped.
        tasty.findViewById(R.id.tvClearAll).performClick();
        confirm(R.string.clear_all_fav_confirmation);
        // After clearing, the empty view replaces the grid.
        waitUntil(() -> tasty.findViewById(R.id.llNoPosts).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_tasty_recipes), text(tasty, R.id.tvNoData));
        assertEquals(View.GONE, tasty.findViewById(R.id.rvItemsGrid).getVisibility());
        assertEquals(0, tastyCount());
        // Neither toggle shows a cleared recipe again.
        tasty.findViewById(R.id.ivlist).performClick();
        // Toggling to the list must not bring back cleared recipes from an older load; 0 rows are
        // expected in each view.
        rows(tasty, R.id.rvItemsList, 0);
        tasty.findViewById(R.id.ivGrid).performClick();
        rows(tasty, R.id.rvItemsGrid, 0);
    }

    @Test
    public void editNameAndPhoto() throws Exception {
        // A third recipe with a photo; as the newest it is the first tile, and its photo URL is
        // kept to compare after the edit.
        String photo = postWithPhoto("Stew pot");
        View posts = shown(main, PostsProfileFragment.class).getView();
        rows(posts, R.id.rvItemsGrid, 3).getChildAt(0).findViewById(R.id.ivEdit).performClick();
        // The same intent is passed back to receiveResult below, so the result reaches the request
        // that started the editor.
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        EditRecipe editor = Robolectric.buildActivity(EditRecipe.class, edit).setup().get();
        View form = shown(editor, EditRecipeFragment.class).getView();
        assertEquals("Stew pot", text(form, R.id.edit_recipe_et_recipe_name));
        ((TextView) form.findViewById(R.id.edit_recipe_et_recipe_name)).setText("Beef stew");
        form.findViewById(R.id.edit_recipe_iv_edit_image_one).performClick();
        // Tapping the first image starts FeatherActivity for a result; the test runs that activity
        // itself and hands its result back to the editor.
        ShadowActivity.IntentForResult aviary = shadowOf(editor).getNextStartedActivityForResult();
        Activity feather = Robolectric.buildActivity(FeatherActivity.class, aviary.intent).setup().get();
        // FeatherActivity is left to run its own code until it finishes, and its result code and
        // intent are read only after that.
        waitUntil(feather::isFinishing);
        shadowOf(editor).receiveResult(aviary.intent, shadowOf(feather).getResultCode(), shadowOf(feather).getResultIntent());
        form.findViewById(R.id.edit_recipe_btnDone).performClick();
        // Accepting the success dialog is what lets the editor finish.
        confirm(R.string.recipe_successfully_posted);
        waitUntil(editor::isFinishing);
        // The old adapter is kept so that a reload shows up as a different adapter instance.
        Object before = ((RecyclerView) posts.findViewById(R.id.rvItemsGrid)).getAdapter();
        // The result is RESULT_CANCELED, yet the wait below expects the grid to reload anyway.
        shadowOf(main).receiveResult(edit, Activity.RESULT_CANCELED, null);
        waitUntil(() -> ((RecyclerView) posts.findViewById(R.id.rvItemsGrid)).getAdapter() != before);
        JSONObject saved = api("user/profile", "userid", String.valueOf(me)).getJSONArray("recipe").getJSONObject(0);
        assertEquals("Beef stew", saved.getString("title"));
        assertEquals(1, saved.getJSONArray("thumb").length());
        // One thumb whose URL differs from the original shows that the new photo replaced the old
        // one instead of being added beside it.
        assertNotEquals(photo, saved.getJSONArray("thumb").getString(0));
    }

    @Test
    public void editWithoutNameIsRefused() throws Exception {
        View posts = shown(main, PostsProfileFragment.class).getView();
        rows(posts, R.id.rvItemsGrid, 2).getChildAt(0).findViewById(R.id.ivEdit).performClick();
        EditRecipe editor = Robolectric.buildActivity(EditRecipe.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        View form = shown(editor, EditRecipeFragment.class).getView();
        TextView name = (TextView) form.findViewById(R.id.edit_recipe_et_recipe_name);
        // A lone space must count as an empty name, so the check has to trim it.
        name.setText(" ");
        form.findViewById(R.id.edit_recipe_btnDone).performClick();
        // getError is a CharSequence; String.valueOf gives "null" when no error is set, so the
        // assertion fails with a readable message.
        assertEquals(main.getString(R.string.please_enter_recipe_name), String.valueOf(name.getError()));
        // The server still has "Stew", so nothing was sent for the refused edit.
        assertEquals("Stew", api("user/profile", "userid", String.valueOf(me)).getJSONArray("recipe").getJSONObject(0).getString("title"));
    }
}
