/*
 * Walks a recipe through every posting step and checks what each step accepts and refuses.
 * photosTaken names the recipe on the Add tab, picks one photo and taps Done, ending on
 * AddRecipeDetailsActivity. From there the PostTestBase helpers fillInfo, fillIngredients and
 * fillStepsAndTime are called in that order, since each one fills whatever step is on top and taps
 * Next. The tests check the posted recipe on the home feed, on the profile and through the api,
 * tags surviving Edit, a cancel that clears the draft, and each step's refusal message.
 */
package com.telsatra;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telsatra.activities.AddRecipeDetailsActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.camera.CameraActivity;
import com.telsatra.fragments.AddRecipeFragment;
import com.telsatra.fragments.PostsProfileFragment;
import com.telsatra.fragments.RecipePreviewFragment;
import com.telsatra.fragments.RecipesFragment;
import com.telsatra.utils.tokenautocomplete.ContactsCompletionView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J62a-g: a recipe posted through every step, a draft cancelled, the steps' checks. */
public class PostRecipeTest extends PostTestBase {

    /** Signed in on the Add tab: the name on Post Recipe, then the camera screen with one photo. */
    private AddRecipeDetailsActivity photosTaken(MainActivity main) throws Exception {
        // The recipe flow starts from the same Add tab as moments but goes through
        // AddRecipeFragment.
        main.findViewById(R.id.tvTabAdd).performClick();
        View page = shown(main, AddRecipeFragment.class).getView();
        text(page, R.id.etName).setText("Tomato Soup");
        page.findViewById(R.id.btnNext).performClick();
        CameraActivity camera = (CameraActivity) next(main);
        pickPhoto(camera);
        // Here the camera screen waits for Done after the photo before it starts
        // AddRecipeDetailsActivity.
        camera.findViewById(R.id.btnDone).performClick();
        return (AddRecipeDetailsActivity) next(camera);
    }

    /**
     * Set by signedIn; the first test reads it when it asks the api for the stored recipe.
     */
    private int me;

    /**
     * Gives a fresh account and a signed-in MainActivity; every test here starts from it, either
     * directly or through photosTaken.
     */
    private MainActivity signedIn() throws Exception {
        me = signUp("ana");
        signInAs(me, "ana");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void recipePostedThroughEveryStepShowsOnHomeAndProfile() throws Exception {
        MainActivity main = signedIn();
        AddRecipeDetailsActivity details = photosTaken(main);
        // The name typed on the Add tab is carried over into the info step's name field.
        assertEquals("Tomato Soup", text(step(details), R.id.etRecipeName).getText().toString());
        // The tag field that fillInfo types into is the one labelled Tags, the only one shown.
        assertEquals("Tags", String.valueOf(text(step(details), R.id.macTags).getHint()));
        assertEquals(View.GONE, step(details).findViewById(R.id.mAutoTags).getVisibility());
        fillInfo(details, "Tomato Soup");
        fillIngredients(details);
        fillStepsAndTime(details);
        // After the last Next in fillStepsAndTime, the preview fragment is found by searching
        // every fragment manager of the activity.
        View preview = shown(details, RecipePreviewFragment.class).getView();
        // The first category row, picked in fillInfo, shows on the preview as Breakfast.
        assertEquals("Breakfast", text(preview, R.id.tvCategory).getText().toString());
        assertEquals("Vegan", text(preview, R.id.tvTags).getText().toString());
        // The two time taps in fillStepsAndTime come out here as 1 hr 15 min.
        assertEquals("1 hr 15 min", text(preview, R.id.tvTime).getText().toString());
        assertEquals(1, ((RecyclerView) preview.findViewById(R.id.rvIngredients)).getAdapter().getItemCount());
        preview.findViewById(R.id.btnPost).performClick();
        // The details screen finishes once the post succeeds, so the toast is read only after
        // that.
        waitUntil(details::isFinishing);
        assertEquals(details.getString(R.string.recipe_successfully_posted), ShadowToast.getTextOfLatestToast());

        // This is the MainActivity built before posting, so the home feed must load again to show
        // the new recipe as its single row.
        main.findViewById(R.id.tvTabHome).performClick();
        RecyclerView feed = (RecyclerView) shown(main, RecipesFragment.class).getView().findViewById(R.id.rvItemsGrid);
        waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 1);
        assertEquals("Tomato Soup", text(row(feed, 0), R.id.tvRecipeName).getText().toString());
        main.findViewById(R.id.tvTabYou).performClick();
        RecyclerView posts = (RecyclerView) shown(main, PostsProfileFragment.class).getView().findViewById(R.id.rvItemsGrid);
        waitUntil(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 1);
        // recipeid 1 expects this to be the first recipe that server has stored in this test.
        JSONObject stored = api("recipe/details", "userid", String.valueOf(me), "recipeid", "1")
                .getJSONArray("recipe").getJSONObject(0);
        // The single photo from pickPhoto gives one stored image; 2 Nos is the quantity that
        // fillIngredients picked at position 1 of the panel.
        assertEquals(1, stored.getJSONArray("image").length());
        assertEquals("2 Nos", stored.getJSONArray("ingredients").getJSONObject(0).getString("quantity"));
        // The tags are stored as a JSON array holding only the token that fillInfo typed.
        assertEquals("[\"Vegan\"]", stored.getJSONArray("tags").toString());
    }

    @Test
    public void editedDraftGetsItsTagsBackAsTyped() throws Exception {
        AddRecipeDetailsActivity details = photosTaken(signedIn());
        // A tag typed and then followed by a comma becomes a token before fillInfo adds its own.
        text(step(details), R.id.macTags).append("Quick");
        text(step(details), R.id.macTags).append(",");
        fillInfo(details, "Tomato Soup");
        fillIngredients(details);
        fillStepsAndTime(details);
        View preview = shown(details, RecipePreviewFragment.class).getView();
        // The preview joins the tokens with a comma and a space, in the order they were typed.
        assertEquals("Quick, Vegan", text(preview, R.id.tvTags).getText().toString());
        // Edit goes back to the info step, and the tag field must rebuild both tokens from the
        // draft.
        preview.findViewById(R.id.tvEdit).performClick();
        assertEquals("[Quick, Vegan]", ((ContactsCompletionView) step(details).findViewById(R.id.macTags)).getObjects().toString());
    }

    @Test
    public void cancelledDraftGoesHomeAndStartsAfresh() throws Exception {
        MainActivity main = signedIn();
        AddRecipeDetailsActivity details = photosTaken(main);
        // A category is picked so that the draft holds something the cancel must clear.
        row(categories(step(details)), 0).findViewById(R.id.frameCategory).performClick();
        details.findViewById(R.id.ivBack).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to cancel?", text(dialog.getWindow().getDecorView(), android.R.id.message).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work queued by the tap run before the started activity
        // is read.
        ShadowLooper.idleMainLooper();
        // Cancelling goes back to MainActivity and finishes the details screen.
        assertEquals(MainActivity.class.getName(), nextStarted(details));
        assertTrue(details.isFinishing());
        // A fresh draft: the category picked before is no longer shown as picked.
        assertEquals(View.GONE, row(categories(step(photosTaken(main))), 0).findViewById(R.id.rlCategory).getVisibility());
    }

    @Test
    public void eachStepRefusesItsMissingField() throws Exception {
        AddRecipeDetailsActivity details = photosTaken(signedIn());
        View info = step(details);
        RecyclerView categories = categories(info);
        // Nothing is picked yet, so the first Next is refused with the category toast before the
        // name is checked.
        info.findViewById(R.id.btnNext).performClick();
        assertEquals(details.getString(R.string.please_select_category), ShadowToast.getTextOfLatestToast());
        row(categories, 0).findViewById(R.id.frameCategory).performClick();
        // The name is cleared after a category is chosen, so the name check is what fails next.
        text(info, R.id.etRecipeName).setText("");
        info.findViewById(R.id.btnNext).performClick();
        // Two seconds of main-looper time pass before the field's error is read, so any delayed
        // work in the step can run first.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(details.getString(R.string.please_enter_recipe_name), String.valueOf(text(info, R.id.etRecipeName).getError()));

        // fillInfo completes the info step and taps Next; the following Next is on the ingredients
        // step while its row is still empty.
        fillInfo(details, "Tomato Soup");
        step(details).findViewById(R.id.btnNext).performClick();
        // The ingredient and step refusals are compared as literal text, not as string resources.
        assertEquals("Please enter ingredient.", ShadowToast.getTextOfLatestToast());
        fillIngredients(details);
        // With the ingredients filled, Next reaches the steps step, and its empty step row is
        // refused.
        step(details).findViewById(R.id.btnNext).performClick();
        assertEquals("Please enter step.", ShadowToast.getTextOfLatestToast());
    }
}
