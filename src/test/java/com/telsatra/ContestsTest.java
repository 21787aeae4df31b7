package com.telsatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.telsatra.activities.AddContestRecipeActivity;
import com.telsatra.activities.ContestListActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.RecipeContestActivity;
import com.telsatra.activities.RecipeContestWinnerActivity;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.activities.RecipesListContestActivity;
import com.telsatra.camera.CameraActivity;
import com.telsatra.model.ContestWinnerModel;
import com.telsatra.model.RecipesModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contests (jobs.md section H): api-data.tsv holds one upcoming (row 0), one running (1), one ended (2). */
@Config(qualifiers = "h1200dp")
public class ContestsTest extends AppTestBase {

    /** Home's contest icon, then the list once its three cards are there. */
    private RecyclerView openContests() throws Exception {
        signInAs(signUp("ana"), "ana");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home's tab fragment may not be there right after setup, and its view holds the toolbar,
        // so the click waits for it.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) != null);
        main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getView()
                .findViewById(R.id.toolbar).findViewById(R.id.ivBack).performClick();
        ContestListActivity list = (ContestListActivity) next(main);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rvContests);
        // Counting children rather than adapter items makes sure all three cards are laid out
        // before tests read them by position.
        waitUntil(() -> rv.getAdapter() != null && rv.getChildCount() == 3);
        return rv;
    }

    /**
     * Unlike AccountTestBase.next, this reads the started intent at once, so the click before it
     * must have started the activity synchronously. It consumes that intent and builds the
     * activity by the class name the intent holds, whatever its type.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            // If the class named by the intent can't be loaded, the test fails instead of the
            // method declaring the checked exception.
            throw new AssertionError(e);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so ids inside any of the activity's fragments are found too.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps a contest card and builds the screen it opens. */
    private Activity openCard(RecyclerView rv, int row) {
        rv.getChildAt(row).findViewById(R.id.llContest).performClick();
        // The list's context is the ContestListActivity itself, whose next started activity is the
        // one the card opened.
        return next((Activity) rv.getContext());
    }

    @Test
    public void listShowsUpcomingRunningAndEnded() throws Exception {
        RecyclerView rv = openContests();
        View upcoming = rv.getChildAt(0);
        View running = rv.getChildAt(1);
        View ended = rv.getChildAt(2);
        assertEquals("Holiday Baking", text(upcoming, R.id.tvContestName));
        // An upcoming card shows a start date, and a running card shows an end date.
        assertTrue(text(upcoming, R.id.tvStartDate).startsWith("Starts : "));
        assertEquals("Pasta Week", text(running, R.id.tvContestName));
        assertTrue(text(running, R.id.tvEndDate).startsWith("Ends : "));
        assertEquals(View.VISIBLE, ended.findViewById(R.id.tvEndDate).getVisibility());
    }

    @Test
    public void upcomingContestCountsDownToItsStart() throws Exception {
        // Row 0 is the upcoming contest; its countdown screen says it is coming soon and hides the
        // start button.
        Activity contest = openCard(openContests(), 0);
        assertTrue(contest instanceof RecipeContestActivity);
        assertEquals(View.VISIBLE, contest.findViewById(R.id.tvComingSoon).getVisibility());
        assertEquals(View.GONE, contest.findViewById(R.id.btnStartContest).getVisibility());
        // three days less the moments since the stand-in started
        assertEquals("2d", text(contest, R.id.tvDay));
        assertEquals("23h", text(contest, R.id.tvHour));
    }

    @Test
    public void runningContestOffersAddRecipe() throws Exception {
        Activity contest = openCard(openContests(), 1);
        assertEquals(View.GONE, contest.findViewById(R.id.tvComingSoon).getVisibility());
        // Row 1 is running, so the coming-soon label is hidden and the countdown shows the days
        // left to its end.
        assertEquals("5d", text(contest, R.id.tvDay));
        contest.findViewById(R.id.btnStartContest).performClick();
        Activity enter = next(contest);
        assertEquals(contest.getString(R.string.add_recipe), text(enter, R.id.btnAddRecipe));
        enter.findViewById(R.id.btnAddRecipe).performClick();
        Intent camera = shadowOf(enter).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera learns that it works for a contest and for which one; "2" is the running
        // contest's id, the one later tests file entries under.
        assertEquals("y", camera.getStringExtra("is_contest"));
        assertEquals("2", camera.getStringExtra("contest_id"));
    }

    @Test
    public void endedContestShowsItsWinnersOnThreeTabs() throws Exception {
        Activity ended = openCard(openContests(), 2);
        // An ended contest skips the countdown and goes straight to the entry screen, whose button
        // then reads Winners instead of Add recipe.
        assertTrue(ended instanceof AddContestRecipeActivity);
        assertEquals(ended.getString(R.string.winners), text(ended, R.id.btnAddRecipe));
        ended.findViewById(R.id.btnAddRecipe).performClick();
        RecipeContestWinnerActivity winners = (RecipeContestWinnerActivity) next(ended);
        ViewPager pager = (ViewPager) winners.findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // The tab row's first child is the strip that holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) winners.findViewById(R.id.tabs)).getChildAt(0);
        String[] names = {"Maria Gomez", "Tom Baker", "Lena Kurz"};
        for (int i = 0; i < 3; i++) {
            tabs.getChildAt(i).performClick();
            // instantiateItem gives the page fragment for position i, and the test then waits
            // until that page has a view.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            waitUntil(() -> page.getView() != null);
            assertEquals(names[i], text(page.getView(), R.id.tvName));
        }
        // Leaving the screen saves each page's arguments in a parcel; the winners go with them.
        Parcel saved = Parcel.obtain();
        ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getArguments().writeToParcel(saved, 0);
        // Rewinds the parcel so the bundle is read from the start, and the model's class loader
        // lets the serializable winners be rebuilt.
        saved.setDataPosition(0);
        Bundle restored = saved.readBundle(ContestWinnerModel.class.getClassLoader());
        // param2 is where the page's arguments keep the winners model, and its first winner must
        // survive the round trip.
        assertEquals(names[0], ((ContestWinnerModel) restored.getSerializable("param2")).getFirst_winner().optString("fullname"));
    }

    @Test
    public void closedContestScreensStopCountingDown() throws Exception {
        RecyclerView rv = openContests();
        // Uses controllers instead of built activities so that both screens can be destroyed
        // later.
        rv.getChildAt(1).findViewById(R.id.llContest).performClick();
        ActivityController<RecipeContestActivity> contest = Robolectric.buildActivity(RecipeContestActivity.class,
                shadowOf((Activity) rv.getContext()).getNextStartedActivity()).setup();
        contest.get().findViewById(R.id.btnStartContest).performClick();
        ActivityController<AddContestRecipeActivity> enter = Robolectric.buildActivity(AddContestRecipeActivity.class,
                shadowOf(contest.get()).getNextStartedActivity()).setup();
        // Both countdown screens are closed before their seconds are read.
        enter.pause().stop().destroy();
        contest.pause().stop().destroy();
        String seconds = text(contest.get(), R.id.tvSeconds) + text(enter.get(), R.id.tvSeconds);
        // A second and a half later, a countdown still ticking on either closed screen would have
        // changed its seconds text.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seconds, text(contest.get(), R.id.tvSeconds) + text(enter.get(), R.id.tvSeconds));
    }

    /** The titles the staggered grid shows, once it shows n of them. */
    private static String titles(StaggeredGridView grid, int n) {
        // Waits until the grid holds n children, then joins their titles with commas, for example
        // "Pesto,Carbonara" for n = 2.
        waitUntil(() -> grid.getChildCount() == n);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(text(grid.getChildAt(i), R.id.tvRecipeName)).append(i < n - 1 ? "," : "");
        }
        return b.toString();
    }

    @Test
    public void entriesFilterByLikesAndOpen() throws Exception {
        int bo = signUp("bo"), cy = signUp("cy");
        // Both recipes are filed under contest 2, the running one. Pesto is added second and cy
        // likes the older Carbonara, so the newest-first and most-liked orders differ.
        String older = api("recipe/addrecipe", "userid", String.valueOf(bo), "name", "Carbonara", "contest_id", "2")
                .getString("recipeid");
        api("recipe/addrecipe", "userid", String.valueOf(cy), "name", "Pesto", "contest_id", "2");
        api("recipe/likerecipe", "userid", String.valueOf(cy), "recipeid", older);
        Activity contest = openCard(openContests(), 1);
        contest.findViewById(R.id.btnStartContest).performClick();
        Activity enter = next(contest);
        assertEquals("2", text(enter, R.id.tvRecipeCount));
        enter.findViewById(R.id.llRecipesRecieved).performClick();
        RecipesListContestActivity entries = (RecipesListContestActivity) next(enter);
        StaggeredGridView grid = (StaggeredGridView) entries.findViewById(R.id.grid_view);
        // By default the newer entry, Pesto, comes first.
        assertEquals("Pesto,Carbonara", titles(grid, 2));
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.llAddRecipe).getVisibility());

        entries.findViewById(R.id.ivRightAction).performClick();
        // The filter opens in a new window, so the last window view is that popup, where the
        // most-liked choice is.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        windows.get(windows.size() - 1).findViewById(R.id.chkMostLiked).performClick();
        // The grid reorders asynchronously, so the test waits for Carbonara, with its one like, to
        // lead.
        waitUntil(() -> text(grid.getChildAt(0), R.id.tvRecipeName).equals("Carbonara"));
        assertEquals("Carbonara,Pesto", titles(grid, 2));

        grid.getChildAt(0).findViewById(R.id.llRecipe).performClick();
        Activity detail = next(entries);
        assertTrue(detail instanceof RecipeDetailActivity);
        assertEquals("Carbonara", text(detail, R.id.tvItemName));
    }

    @Test
    public void closedEntriesScreenNoLongerFollowsLikes() throws Exception {
        api("recipe/addrecipe", "userid", String.valueOf(signUp("bo")), "name", "Carbonara", "contest_id", "2");
        Activity contest = openCard(openContests(), 1);
        contest.findViewById(R.id.btnStartContest).performClick();
        Activity enter = next(contest);
        enter.findViewById(R.id.llRecipesRecieved).performClick();
        ActivityController<RecipesListContestActivity> entries = Robolectric.buildActivity(RecipesListContestActivity.class,
                shadowOf(enter).getNextStartedActivity()).setup();
        StaggeredGridView grid = (StaggeredGridView) entries.get().findViewById(R.id.grid_view);
        assertEquals("Carbonara", titles(grid, 1));
        grid.getChildAt(0).findViewById(R.id.llRecipe).performClick();
        // Reads the model that the row's click put in the detail intent, before the entries screen
        // is destroyed.
        RecipesModel carbonara = (RecipesModel) shadowOf(entries.get()).getNextStartedActivity().getSerializableExtra("model");
        entries.destroy();
        // Sends a like broadcast for entry 0 with count 9, delivered synchronously after the
        // screen is destroyed; the entry's count must stay 0.
        LocalBroadcastManager.getInstance(enter).sendBroadcastSync(new Intent("like_contest").putExtra("index", 0).putExtra("count", 9));
        assertEquals("0", carbonara.getLikeCount());
    }

    @Test
    public void contestWithoutEntriesSaysSo() throws Exception {
        Activity ended = openCard(openContests(), 2);
        ended.findViewById(R.id.llRecipesRecieved).performClick();
        assertEquals(ended.getString(R.string.no_recipes_added_to_contest), ShadowToast.getTextOfLatestToast());
    }
}
