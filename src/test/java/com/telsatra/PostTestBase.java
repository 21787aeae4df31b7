package com.telsatra;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telsatra.activities.AddRecipeDetailsActivity;
import com.telsatra.camera.CameraActivity;
import com.telsatra.fragments.AddRecipeHoursFragment;
import com.telsatra.fragments.AddRecipeMinutesFragment;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Posting (jobs.md section G and J66): photos handed back as the gallery would, the add-recipe steps. */
public abstract class PostTestBase extends AppTestBase {

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @Before
    public void resetDraft() {
        CameraActivity.isForContest = "n";
        RecipesApp.editEnabled = false;
        RecipesApp.createNewRecipeDetailModel();
    }

    /** Builds the activity that the given one started last. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps Gallery on the camera screen and hands back a small picture as the gallery would. */
    protected static void pickPhoto(CameraActivity camera) throws Exception {
        File file = new File(camera.getCacheDir(), "picked.png");
        Files.write(file.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        camera.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The shown fragment of the class given, searched through every fragment manager. */
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitUntil(() -> (found[0] = search(activity.getSupportFragmentManager(), type)) != null);
        return type.cast(found[0]);
    }

    private static Fragment search(FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
            if (f != null && f.isAdded() && f.getView() != null) {
                Fragment in = type.isInstance(f) ? f : search(f.getChildFragmentManager(), type);
                if (in != null) {
                    return in;
                }
            }
        }
        return null;
    }

    /** The step on top in AddRecipeDetailsActivity. */
    protected static View step(AddRecipeDetailsActivity details) {
        shadowOf(Looper.getMainLooper()).idle();
        return details.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    protected static TextView text(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    /** The row at position of a list, laid out (twice: a list may load more while laid out). */
    protected static View row(RecyclerView rv, int position) {
        return scrolledTo(rv, position, 1600);
    }

    /** The info step's category strip, once the categories have come. */
    protected static RecyclerView categories(View info) {
        RecyclerView categories = (RecyclerView) info.findViewById(R.id.rvCategories);
        waitUntil(() -> categories.getAdapter() != null);
        return categories;
    }

    /** Info step: picks the first category, types the description, adds a tag token; Next. */
    protected static void fillInfo(AddRecipeDetailsActivity details, String name) {
        View info = step(details);
        row(categories(info), 0).findViewById(R.id.frameCategory).performClick();
        text(info, R.id.etRecipeName).setText(name);
        text(info, R.id.etAddDescription).setText("Slow and red");
        // Typed, then the comma that makes it a tag token.
        text(info, R.id.macTags).append("Vegan");
        text(info, R.id.macTags).append(",");
        info.findViewById(R.id.btnNext).performClick();
    }

    /** Ingredients step: one row with a name and a quantity picked from the panel; Next. */
    protected static void fillIngredients(AddRecipeDetailsActivity details) {
        View step = step(details);
        RecyclerView list = (RecyclerView) step.findViewById(R.id.rvIngredients);
        // The quantity panel fills once the units have come; their answer also rebuilds the rows.
        waitUntil(() -> {
            row(list, 0).findViewById(R.id.llSelectQuantity).performClick();
            return ((AdapterView<?>) row(list, 0).findViewById(R.id.lvItems)).getAdapter() != null;
        });
        View row = row(list, 0);
        ((AdapterView<?>) row.findViewById(R.id.lvItems)).performItemClick(null, 1, 1);
        text(row, R.id.etIng).setText("Tomatoes");
        step.findViewById(R.id.btnNext).performClick();
    }

    /** Steps step: one step; Next. Time step: 1 hour and 15 minutes; Next to the preview. */
    protected static void fillStepsAndTime(AddRecipeDetailsActivity details) {
        View steps = step(details);
        text(row((RecyclerView) steps.findViewById(R.id.rvSteps), 0), R.id.etStep).setText("Simmer");
        steps.findViewById(R.id.btnNext).performClick();
        step(details);
        shown(details, AddRecipeHoursFragment.class).getView().findViewById(R.id.iv5Min).performClick();
        View minutes = shown(details, AddRecipeMinutesFragment.class).getView();
        minutes.findViewById(R.id.iv15Min).performClick();
        minutes.findViewById(R.id.btnNext).performClick();
    }
}
