/*
 * Walks a user through entering a recipe in the running contest. The path runs from the contest
 * list to the entry screen, then through the camera and the recipe details pages to posting. It
 * then goes back along the same path to check the entry count and the entries grid. runningContest
 * is called twice so that the second visit reads its counts from freshly built screens.
 */
package com.telsatra;

import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;

import com.telsatra.activities.AddContestRecipeActivity;
import com.telsatra.activities.AddRecipeDetailsActivity;
import com.telsatra.activities.ContestListActivity;
import com.telsatra.activities.RecipeContestActivity;
import com.telsatra.activities.RecipesListContestActivity;
import com.telsatra.camera.CameraActivity;
import com.telsatra.fragments.RecipePreviewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** J66: a recipe entered in the running contest (row 1 of the list, "Pasta Week") shows among its entries. */
public class ContestEntryTest extends PostTestBase {

    /** The contest list, the running contest's card, its countdown screen's button: the entry screen. */
    private AddContestRecipeActivity runningContest() {
        ContestListActivity list = Robolectric.buildActivity(ContestListActivity.class).setup().get();
        RecyclerView cards = (RecyclerView) list.findViewById(R.id.rvContests);
        // The list is ready once its adapter holds all three contests; row 1 is the running one.
        waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
        row(cards, 1).findViewById(R.id.llContest).performClick();
        RecipeContestActivity contest = (RecipeContestActivity) next(list);
        contest.findViewById(R.id.btnStartContest).performClick();
        return (AddContestRecipeActivity) next(contest);
    }

    @Test
    public void entryPostedShowsInTheContestsList() throws Exception {
        signInAs(signUp("ana"), "ana");
        AddContestRecipeActivity enter = runningContest();
        enter.findViewById(R.id.btnAddRecipe).performClick();
        CameraActivity camera = (CameraActivity) next(enter);
        pickPhoto(camera);
        camera.findViewById(R.id.btnDone).performClick();
        AddRecipeDetailsActivity details = (AddRecipeDetailsActivity) next(camera);
        fillInfo(details, "Penne Arrabbiata");
        fillIngredients(details);
        fillStepsAndTime(details);
        shown(details, RecipePreviewFragment.class).getView().findViewById(R.id.btnPost).performClick();
        // The details screen finishes once the post is done; only then is the contest opened
        // again.
        waitUntil(details::isFinishing);

        AddContestRecipeActivity again = runningContest();
        assertEquals("1", text(again.getWindow().getDecorView(), R.id.tvRecipeCount).getText().toString());
        again.findViewById(R.id.llRecipesRecieved).performClick();
        RecipesListContestActivity entries = (RecipesListContestActivity) next(again);
        AdapterView<?> grid = (AdapterView<?>) entries.findViewById(R.id.grid_view);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // Calling getView with no view to recycle builds the single entry's row straight from the
        // adapter, with no layout pass of the grid.
        assertEquals("Penne Arrabbiata", text(grid.getAdapter().getView(0, null, grid), R.id.tvRecipeName).getText().toString());
    }
}
