/*
 * Drives the Discover tab of MainActivity against the test server, which is seeded through api()
 * calls. It checks that a trending tag, a category tile or a keyword search each open a
 * RecipesFragment whose rows and toolbar title match the choice. The @Before method creates the
 * users and recipes, signs ana in and switches to Discover before every test. The results() helper
 * returns only once the pushed list has an adapter or shows its no-data text, so no assertion runs
 * against a screen that is still loading.
 */
package com.telsatra;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.telsatra.activities.MainActivity;
import com.telsatra.fragments.RecipesFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class DiscoverTest extends SocialTestBase {

    private MainActivity main;
    /**
     * The window's decor view, so text() lookups reach views in whichever fragment the activity
     * currently shows.
     */
    private View screen;

    /** bo posted two breakfasts tagged #sweet and a dinner tagged #savory; ana opens Discover. */
    @Before
    public void openDiscover() throws Exception {
        // Each signUp returns the new user's id, and api() takes those ids as strings in its
        // key/value pairs.
        int me = signUp("ana"), bo = signUp("bo");
        // Two recipes in category 1 and one in category 3, so the tags in the descriptions give
        // #sweet two recipes and #savory one.
        api("recipe/addrecipe", "userid", String.valueOf(bo), "name", "Pancakes", "categoryid", "1", "description", "Fluffy #sweet");
        api("recipe/addrecipe", "userid", String.valueOf(bo), "name", "Waffles", "categoryid", "1", "description", "Crisp #sweet");
        api("recipe/addrecipe", "userid", String.valueOf(bo), "name", "Soup", "categoryid", "3", "description", "Hot #savory");
        signInAs(me, "ana");
        main = openMain();
        screen = main.getWindow().getDecorView();
        // Tapping the tab is what brings up the discovery page, so the wait covers the
        // asynchronous switch until its category strip exists.
        main.findViewById(R.id.tvTabDiscover).performClick();
        waitUntil(() -> main.findViewById(R.id.fragment_discovery_rv_categories) != null);
    }

    private String title() {
        return text(main.findViewById(R.id.toolbar), R.id.tvTitle);
    }

    /** The view of the results pushed on the Discover tab, once its answer has arrived. */
    private View results() {
        // The wait accepts either outcome: an adapter on rvItems means rows arrived, and a visible
        // tvNoData means the answer was empty.
        View root = shown(main, RecipesFragment.class).getView();
        waitUntil(() -> ((RecyclerView) root.findViewById(R.id.rvItems)).getAdapter() != null
                || root.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        return root;
    }

    private void search(String text) {
        TextView field = (TextView) main.findViewById(R.id.fragment_discovery_et_search_by_keyword);
        field.setText(text);
        // Fires the keyboard's search action on the field, the same path a press of the search key
        // on the soft keyboard takes.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void trendingTagShowsItsRecipes() {
        // The tags arrive asynchronously, so this waits for a real label. #sweet, with two
        // recipes, comes first and #savory, with one, comes second.
        waitUntil(() -> text(screen, R.id.tvTaggedOne).startsWith("#"));
        assertEquals("#savory", text(screen, R.id.tvTaggedTwo));
        assertEquals("#sweet", text(screen, R.id.tvTaggedOne));
        main.findViewById(R.id.tvTaggedOne).performClick();
        // The two #sweet recipes are Pancakes and Waffles. The pushed page's title echoes the tag.
        rows(results(), R.id.rvItems, 2);
        assertEquals("#sweet", title());
    }

    @Test
    public void categoryShowsItsRecipes() {
        // Waits for six categories on the strip, then for laid-out children, because the adapter
        // can hold items before any tile view exists to click.
        holds(screen, R.id.fragment_discovery_rv_categories, 6);
        RecyclerView strip = (RecyclerView) screen.findViewById(R.id.fragment_discovery_rv_categories);
        waitUntil(() -> strip.getChildCount() > 0);
        strip.getChildAt(0).findViewById(R.id.frameCategory).performClick();
        rows(results(), R.id.rvItems, 2);
        // The first tile lists bo's two category 1 recipes under the title Breakfast.
        assertEquals("Breakfast", title());
    }

    /** 21 breakfasts: the list pages to the last one; opened again from the tab, it loads them again from the top. */
    @Test
    public void categoryOpenedAgainStartsFromTheTop() throws Exception {
        int cy = signUp("cy");
        // Together with Pancakes and Waffles this loop gives 21 recipes in category 1, enough that
        // the list must load more than one page.
        for (int i = 1; i <= 19; i++) {
            api("recipe/addrecipe", "userid", String.valueOf(cy), "name", "Dish " + i, "categoryid", "1");
        }
        holds(screen, R.id.fragment_discovery_rv_categories, 6);
        RecyclerView strip = (RecyclerView) screen.findViewById(R.id.fragment_discovery_rv_categories);
        waitUntil(() -> strip.getChildCount() > 0);
        strip.getChildAt(0).findViewById(R.id.frameCategory).performClick();
        RecyclerView list = (RecyclerView) results().findViewById(R.id.rvItems);
        // Each poll scrolls to the current last row. A loading row has no name and yields "", so
        // the loop only ends when the final page is in and the last row is Pancakes, the oldest
        // recipe.
        waitUntil(() -> "Pancakes".equals(name(scrolledTo(list, list.getAdapter().getItemCount() - 1))));
        main.findViewById(R.id.tvTabHome).performClick();
        // An always-true wait just lets the main looper run the work the tab switch posted.
        waitUntil(() -> true);
        main.findViewById(R.id.tvTabDiscover).performClick();
        waitUntil(() -> true);
        View again = results();
        RecyclerView listAgain = (RecyclerView) again.findViewById(R.id.rvItems);
        waitUntil(() -> "Pancakes".equals(name(scrolledTo(listAgain, listAgain.getAdapter().getItemCount() - 1))));
        // 21 rows, no loading row, and Dish 19, the newest, at the top: the reopened list started
        // again from its first page rather than appending to what was there.
        assertEquals(21, listAgain.getAdapter().getItemCount());
        assertEquals("Dish 19", name(scrolledTo(listAgain, 0)));
    }

    /** A recipe row's name, "" for the loading row. */
    private static String name(View row) {
        // A null row, or a loading row without tvItemName, gives "" instead of throwing.
        TextView name = row == null ? null : (TextView) row.findViewById(R.id.tvItemName);
        return name == null ? "" : name.getText().toString();
    }

    @Test
    public void keywordSearchShowsMatches() {
        search("soup");
        // Only Soup matches the lowercase keyword, and the title shows the keyword as it was
        // typed.
        assertEquals("Soup", text(rows(results(), R.id.rvItems, 1).getChildAt(0), R.id.tvItemName));
        assertEquals("soup", title());
    }

    @Test
    public void blankKeywordIsRefused() {
        search("   ");
        // Three spaces count as blank, so instead of a search the app shows the
        // please-enter-keyword toast.
        assertEquals(main.getString(R.string.please_enter_search_keyword), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWithoutMatchesSaysSo() {
        search("caviar");
        // No recipe matches, so results() returns on the visible no-data text and no rows.
        assertEquals(View.VISIBLE, results().findViewById(R.id.tvNoData).getVisibility());
    }
}
