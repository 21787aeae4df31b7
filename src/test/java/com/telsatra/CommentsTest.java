package com.telsatra;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telsatra.activities.CommentActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.fragments.MomentsFragment;
import com.telsatra.fragments.RecipesFragment;
import com.telsatra.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J17, J26-J28: comments on a recipe and on a moment, opened from the Home feed's list form. */
public class CommentsTest extends FeedTestBase {

    /**
     * Set by openComments and read by feedCount, so a test must open comments before it reads the
     * feed's count.
     */
    private MainActivity main;

    /** Opens Home in list form as ana and the first row's comments of the given page. */
    private CommentActivity openComments(Class<? extends Fragment> pageClass, int ana) {
        // The value 1 selects the feed's list form; it is committed before Home is built so that
        // the feed starts in that form.
        RecipesApp.pref.edit().putInt(Constants.HOME_VIEW_TYPE, 1).commit();
        main = openHome(ana, "ana");
        // Only the moments page needs the pager moved, to its second item; the recipes page is
        // shown without moving it.
        if (pageClass == MomentsFragment.class) {
            ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        }
        RecyclerView feed = list(page(main, pageClass), R.id.rvItems);
        waitUntil(() -> count(feed) > 0);
        // Clicking the first row's comment button starts CommentActivity, whose intent next(main)
        // hands back for building.
        row(feed, 0).findViewById(R.id.llComment).performClick();
        return Robolectric.buildActivity(CommentActivity.class, next(main)).setup().get();
    }

    /**
     * Reads the first feed row's comment count on the given page as text, for example "1" after
     * one comment is posted.
     */
    private String feedCount(Class<? extends Fragment> pageClass) {
        return text(row(list(page(main, pageClass), R.id.rvItems), 0), R.id.tvCommentCount);
    }

    private static RecyclerView comments(CommentActivity c) {
        return (RecyclerView) c.findViewById(R.id.rvComments);
    }

    @Test
    public void readRecipeCommentsTwentyAtATime() throws Exception {
        int bob = signUp("bob");
        String soup = addRecipe(bob, "Soup", 0);
        // Posts 22 comments, two more than the first 20 that the screen shows.
        for (int i = 1; i <= 22; i++) {
            api("recipe/recipecomment", "userid", String.valueOf(bob), "recipeid", soup, "comment", "Note " + i);
        }
        CommentActivity c = openComments(RecipesFragment.class, signUp("ana"));
        waitUntil(() -> count(comments(c)) == 20);
        assertEquals("Note 1", text(row(comments(c), 0), R.id.tvComment));
        // Binding row 19, the last of the first twenty, lets the list fetch the rest. The
        // remaining two then arrive with Note 22 last, so comments run oldest first.
        row(comments(c), 19);
        waitUntil(() -> count(comments(c)) == 22);
        assertEquals("Note 22", text(row(comments(c), 21), R.id.tvComment));
    }

    @Test
    public void postRecipeCommentAfterAnEmptyOne() throws Exception {
        addRecipe(signUp("bob"), "Soup", 0);
        CommentActivity c = openComments(RecipesFragment.class, signUp("ana"));
        waitUntil(() -> c.findViewById(R.id.no_comment).getVisibility() == View.VISIBLE);
        // A comment of only spaces counts as empty and is refused with a toast.
        send(c, "   ");
        assertEquals(c.getString(R.string.please_enter_comment), ShadowToast.getTextOfLatestToast());

        send(c, "Tasty!");
        waitUntil(() -> count(comments(c)) == 1);
        assertEquals("Tasty!", text(row(comments(c), 0), R.id.tvComment));
        // A comment just posted shows its time as "Now", and the input is cleared for the next
        // one.
        assertEquals("Now", text(row(comments(c), 0), R.id.tvTime));
        assertEquals("", text(c, R.id.etComment));
        waitUntil(() -> feedCount(RecipesFragment.class).equals("1"));
    }

    @Test
    public void deleteOwnRecipeCommentOnly() throws Exception {
        int bob = signUp("bob");
        String soup = addRecipe(bob, "Soup", 0);
        api("recipe/recipecomment", "userid", String.valueOf(bob), "recipeid", soup, "comment", "By bob");
        int ana = signUp("ana");
        api("recipe/recipecomment", "userid", String.valueOf(ana), "recipeid", soup, "comment", "By ana");
        CommentActivity c = openComments(RecipesFragment.class, ana);
        waitUntil(() -> count(comments(c)) == 2);
        // Row 0 is bob's comment, posted first, so ana gets no delete icon on it; her own comment
        // at row 1 has one.
        assertEquals(View.GONE, row(comments(c), 0).findViewById(R.id.ivDelete).getVisibility());
        row(comments(c), 1).findViewById(R.id.ivDelete).performClick();
        waitUntil(() -> count(comments(c)) == 1);
        assertEquals("By bob", text(row(comments(c), 0), R.id.tvComment));
        waitUntil(() -> feedCount(RecipesFragment.class).equals("1"));
    }

    @Test
    public void deleteTwoOwnCommentsOneAfterTheOther() throws Exception {
        String soup = addRecipe(signUp("bob"), "Soup", 0);
        int ana = signUp("ana");
        for (String note : new String[]{"A", "B", "C"}) {
            api("recipe/recipecomment", "userid", String.valueOf(ana), "recipeid", soup, "comment", note);
        }
        CommentActivity c = openComments(RecipesFragment.class, ana);
        waitUntil(() -> count(comments(c)) == 3);
        // The thread count before the taps is the baseline for the check at the end.
        long threads = volleyThreads();
        row(comments(c), 0).findViewById(R.id.ivDelete).performClick();
        waitUntil(() -> count(comments(c)) == 2);
        row(comments(c), 0).findViewById(R.id.ivDelete).performClick(); // B, before the list is bound again
        waitUntil(() -> count(comments(c)) == 1);
        assertEquals("C", text(row(comments(c), 0), R.id.tvComment));
        assertTrue(volleyThreads() < threads + 5); // the app's queue, not one per tap
    }

    @Test
    public void readPostAndDeleteMomentComments() throws Exception {
        int bob = signUp("bob");
        String moment = api("recipe/addmoment", "userid", String.valueOf(bob), "name", "Sunset").getString("momentid");
        // Moment comments go to their own endpoint but still carry the moment id under the key
        // recipeid.
        api("recipe/momentcomment", "userid", String.valueOf(bob), "recipeid", moment, "comment", "Lovely");
        CommentActivity c = openComments(MomentsFragment.class, signUp("ana"));
        waitUntil(() -> count(comments(c)) == 1);
        assertEquals("Lovely", text(row(comments(c), 0), R.id.tvComment));

        send(c, "Wow");
        waitUntil(() -> count(comments(c)) == 2);
        waitUntil(() -> feedCount(MomentsFragment.class).equals("2"));
        // Row 1 is ana's new comment, below bob's; deleting it brings the feed's count back from 2
        // to 1.
        row(comments(c), 1).findViewById(R.id.ivDelete).performClick();
        waitUntil(() -> count(comments(c)) == 1);
        waitUntil(() -> feedCount(MomentsFragment.class).equals("1"));
    }

    @Test
    public void commentFromRecipeScreenCountBumpsThatRowOnly() throws Exception {
        int bob = signUp("bob");
        addRecipe(bob, "Soup", 0);
        addRecipe(bob, "Stew", 0);
        MainActivity main = openHome("ana");
        // Opens the recipe of the second feed row; its comment count is what the comment screen
        // must update.
        RecipeDetailActivity d = openRecipe(main, 1);
        d.findViewById(R.id.llCommentCount).performClick();
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, next(d)).setup().get();
        waitUntil(() -> c.findViewById(R.id.no_comment).getVisibility() == View.VISIBLE);
        send(c, "Warm");
        waitUntil(() -> text(d, R.id.tvCommentCount).equals("1"));
        RecyclerView feed = list(page(main, RecipesFragment.class), R.id.rvItems);
        // Only the commented recipe's row changes: row 0 stays at 0 and row 1 goes to 1.
        assertEquals("0", text(row(feed, 0), R.id.tvCommentCount));
        assertEquals("1", text(row(feed, 1), R.id.tvCommentCount));
    }
}
