/*
 * Robolectric tests of the recipe detail screen and what a user does there: its content, like,
 * favourite, repost, spam report, share, calendar, likers, and moments opened from the moments
 * list. Each test creates users and recipes through the server, opens the home screen and a
 * recipe, clicks real views, and polls with waitUntil for answers that arrive asynchronously. more
 * reaches the private popup by reflection, and waitForToast polls only the latest toast. Several
 * tests read volleyThreads before and after their clicks to prove that requests go through one
 * shared queue rather than a new one per click.
 */
package com.telsatra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.telsatra.activities.CommentActivity;
import com.telsatra.activities.LikersListActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.activities.RecipesWebviewActivity;
import com.telsatra.fragments.MomentsFragment;
import com.telsatra.fragments.RecipesFragment;
import com.telsatra.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18-J25 and J71: the recipe screen and what a user does with a recipe. */
public class RecipeActionsTest extends FeedTestBase {

    /** Opens the recipe screen's "more" menu and answers the popup's view. */
    private static View more(RecipeDetailActivity d) throws Exception {
        // The click is what creates the popup, so the field is read only after it; read earlier it
        // would hold no window or a previous one.
        d.findViewById(R.id.ivMore).performClick();
        // popupWindow is private and has no getter, so reflection is the only way in; renaming
        // that field breaks every test that calls more.
        Field f = RecipeDetailActivity.class.getDeclaredField("popupWindow");
        f.setAccessible(true);
        return ((PopupWindow) f.get(d)).getContentView();
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so a toast with the same text still showing from an
        // earlier step satisfies the wait at once.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recipeScreenShowsPhotosStepsIngredientsAndSuggestions() throws Exception {
        int bob = signUp("bob");
        addRecipe(bob, "Soup", 0);
        addRecipe(bob, "Paella", 2);
        // Index 0 of the home feed is the later recipe, Paella, as the name assertion below
        // confirms; with 2 as its third argument its pager shows two pages.
        RecipeDetailActivity d = openRecipe(openHome("ana"), 0);
        assertEquals("Paella", text(d, R.id.tvItemName));
        assertEquals("bob Cook", text(d, R.id.tvUsername));
        assertEquals("in Lisbon", text(d, R.id.tvUserLocation));
        assertEquals("Breakfast", text(d, R.id.tvCategory));
        assertEquals(2, ((ViewPager) d.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("Rice", text(row((RecyclerView) d.findViewById(R.id.rvIngredients), 1), R.id.tvIngredientName));

        // The switch flips the screen from ingredients to steps: steps become VISIBLE and
        // ingredients GONE.
        d.findViewById(R.id.switchStepsIngredients).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.llSteps).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.llIngredients).getVisibility());
        RecyclerView steps = (RecyclerView) d.findViewById(R.id.rvSteps);
        assertEquals("Serve", text(row(steps, 1), R.id.tvStep));
        // The suggestions strip is the row after the two steps, at index 2, and its second item is
        // the other recipe, Soup.
        RecyclerView strip = (RecyclerView) row(steps, 2).findViewById(R.id.rvRecipes);
        assertEquals("Soup", text(row(strip, 1), R.id.tvSuggestedRecipe));
    }

    @Test
    public void suggestedRecipeOpensItsPage() throws Exception {
        int bob = signUp("bob");
        String soup = addRecipe(bob, "Soup", 0);
        RecipeDetailActivity d = openRecipe(openHome("ana"), 0);
        // With 0 as the third argument of addRecipe the placeholder image is visible.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ivDummyImage).getVisibility());
        // With ingredients showing, the strip is row 2 of the ingredients list; its first item is
        // the recipe itself, whose web page opens.
        RecyclerView strip = (RecyclerView) row((RecyclerView) d.findViewById(R.id.rvIngredients), 2).findViewById(R.id.rvRecipes);
        row(strip, 0).performClick();
        Intent web = next(d);
        assertEquals(RecipesWebviewActivity.class.getName(), web.getComponent().getClassName());
        RecipesWebviewActivity page = Robolectric.buildActivity(RecipesWebviewActivity.class, web).setup().get();
        assertEquals("http://localhost:8080/recipe/" + soup,
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void likeAndUnlikeUpdateScreenAndFeed() throws Exception {
        addRecipe(signUp("bob"), "Soup", 0);
        MainActivity main = openHome("ana");
        RecipeDetailActivity d = openRecipe(main, 0);
        // A new Volley RequestQueue starts one cache thread and four network threads, so even one
        // queue made for a click pushes the count to the bound checked below.
        long threads = volleyThreads();
        d.findViewById(R.id.llLike).performClick();
        // The label changes at once, before any answer; the count only changes once the server has
        // answered.
        assertEquals("Dislike", text(d, R.id.tvLike));
        waitUntil(() -> text(d, R.id.tvLikeCount).equals("1"));
        RecyclerView grid = list(page(main, RecipesFragment.class), R.id.rvItemsGrid);
        // The home grid shows the new count too, without being reloaded.
        assertEquals("1", text(row(grid, 0), R.id.tvLikeCount));

        d.findViewById(R.id.llLike).performClick();
        assertEquals("Like", text(d, R.id.tvLike));
        waitUntil(() -> text(d, R.id.tvLikeCount).equals("0"));
        assertTrue(volleyThreads() < threads + 5); // the app's queue, not one per tap
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        addRecipe(signUp("bob"), "Soup", 0);
        RecipeDetailActivity d = openRecipe(openHome("ana"), 0);
        ImageView fab = (ImageView) d.findViewById(R.id.fab);
        // The heart is drawn when its flip ends, from the answer that came before: wait for the
        // answer (its "favorite" broadcast) before letting the flip run out.
        String[] answer = new String[1];
        // The answer is kept in a one-element array because the anonymous receiver can only
        // capture an effectively final variable.
        LocalBroadcastManager.getInstance(d).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = intent.getStringExtra("is_fav");
            }
        }, new IntentFilter("favorite"));
        fab.performClick();
        waitUntil(() -> "y".equals(answer[0]));
        // Running the main looper two seconds ahead lets the flip animation end, which is when the
        // heart is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.ic_filled_heart_white_in_pink_circle, shadowOf(fab.getDrawable()).getCreatedFromResId());
        // The server's favourites list for the signed-in user now has one entry.
        assertEquals(1, tastyCount());

        fab.performClick();
        waitUntil(() -> "n".equals(answer[0]));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.ic_empty_heart_white_in_pink_circle, shadowOf(fab.getDrawable()).getCreatedFromResId());
        assertEquals(0, tastyCount());
    }

    private int tastyCount() {
        try {
            return api("recipe/testyrecipe", "userid", String.valueOf(RecipesApp.getInstance().getUserId()))
                    .getJSONArray("recipe").length();
        } catch (Exception e) {
            // Checked exceptions from the request or the JSON are rethrown as AssertionError, so a
            // failed lookup fails the test rather than needing a throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void likeFromTheListUsesTheAppsQueue() throws Exception {
        addRecipe(signUp("bob"), "Soup", 0);
        // Setting HOME_VIEW_TYPE to 1 makes the feed show the list rvItems instead of the grid
        // rvItemsGrid that the other tests use.
        RecipesApp.pref.edit().putInt(Constants.HOME_VIEW_TYPE, 1).commit();
        RecyclerView feed = list(page(openHome("ana"), RecipesFragment.class), R.id.rvItems);
        waitUntil(() -> count(feed) == 1);
        long threads = volleyThreads();
        row(feed, 0).findViewById(R.id.llLike).performClick();
        waitUntil(() -> text(row(feed, 0), R.id.tvLikeCount).equals("1"));
        assertTrue(volleyThreads() < threads + 5);
    }

    @Test
    public void repostOnceThenRefused() throws Exception {
        addRecipe(signUp("bob"), "Soup", 0);
        RecipeDetailActivity d = openRecipe(openHome("ana"), 0);
        d.findViewById(R.id.llRepost).performClick();
        waitForToast("Reposted");
        assertEquals("1", text(d, R.id.tvRepostCount));
        d.findViewById(R.id.llRepost).performClick();
        // The second repost is refused and the count stays at 1.
        waitForToast("Unable to repost please try again later.");
        assertEquals("1", text(d, R.id.tvRepostCount));
    }

    @Test
    public void reportAsSpamOnceThenServerRefusalThenNoConnection() throws Exception {
        addRecipe(signUp("bob"), "Soup", 0);
        RecipeDetailActivity d = openRecipe(openHome("ana"), 0);
        more(d).findViewById(R.id.tvSpam).performClick();
        waitForToast("Thank you, the post has been reported");
        more(d).findViewById(R.id.tvSpam).performClick();
        waitForToast("You have already reported this post");
        // With the server stopped the third report fails to connect, and the toast then shown has
        // empty text.
        server.stop();
        more(d).findViewById(R.id.tvSpam).performClick();
        waitForToast("");
    }

    @Test
    public void closedOrUnloadedRecipeScreenIgnoresCommentCounts() throws Exception {
        addRecipe(signUp("bob"), "Soup", 0);
        MainActivity main = openHome("ana");
        RecyclerView grid = list(page(main, RecipesFragment.class), R.id.rvItemsGrid);
        waitUntil(() -> count(grid) > 0);
        row(grid, 0).performClick();
        ActivityController<RecipeDetailActivity> closed =
                Robolectric.buildActivity(RecipeDetailActivity.class, parcelled(next(main))).setup();
        assertEquals("0", text(closed.get(), R.id.tvCommentCount));
        // The screen is destroyed so the broadcasts below reach only a closed screen and one still
        // loading a recipe id that does not exist.
        closed.pause().stop().destroy();
        ActivityController<RecipeDetailActivity> loading = Robolectric.buildActivity(RecipeDetailActivity.class,
                new Intent().putExtra(Constants.FROM_SCREEN, "likepost").putExtra("recipe_id", "999")).setup();
        // sendBroadcastSync runs every matching receiver before it returns, so the assertion after
        // the loop sees anything they changed; neither screen may change the count or throw.
        for (String action : new String[]{"comment_post", "comment"}) {
            LocalBroadcastManager.getInstance(loading.get()).sendBroadcastSync(new Intent(action));
        }
        assertEquals("0", text(closed.get(), R.id.tvCommentCount));
        loading.destroy();
    }

    @Test
    public void shareThroughChooserAndFacebook() throws Exception {
        addRecipe(signUp("bob"), "Soup", 0);
        RecipeDetailActivity d = openRecipe(openHome("ana"), 0);
        // Two share targets are registered for image/jpeg sends, so the chooser lists two entries:
        // position 0 the Facebook app, position 1 the other app.
        for (String pkg : new String[]{"com.facebook.katana", "com.chat.app"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Share";
            info.nonLocalizedLabel = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), info);
        }
        d.findViewById(R.id.llShare).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        // Picking position 1 sends the share straight to that package with the recipe name at the
        // start of its text.
        chooser.getListView().performItemClick(null, 1, 1);
        Intent sent = next(d);
        assertEquals("com.chat.app", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Soup"));

        // The previous share is kept so assertNotSame proves a new share was recorded, not one
        // left over.
        ShareLinkContent before = ShareDialog.getLastShared();
        d.findViewById(R.id.llShare).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertNotSame(before, ShareDialog.getLastShared());
        assertEquals(d.getString(R.string.app_link), ShareDialog.getLastShared().getContentUrl().toString());
    }

    @Test
    public void addToCalendarOpensTheEventEditor() throws Exception {
        addRecipe(signUp("bob"), "Soup", 0);
        RecipeDetailActivity d = openRecipe(openHome("ana"), 0);
        more(d).findViewById(R.id.tvAddToCalendar).performClick();
        Intent event = next(d);
        // ACTION_EDIT with the event item type opens the calendar's event editor; title and
        // eventLocation are calendar event columns, filled from the recipe.
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Soup", event.getStringExtra("title"));
        assertEquals("Lisbon", event.getStringExtra("eventLocation"));
    }

    @Test
    public void likersListOrNoOneYet() throws Exception {
        int bob = signUp("bob");
        String liked = addRecipe(bob, "Soup", 0);
        addRecipe(bob, "Stew", 0);
        for (String who : new String[]{"carl", "dan"}) {
            api("recipe/likerecipe", "userid", String.valueOf(signUp(who)), "recipeid", liked);
        }
        MainActivity main = openHome("ana");
        // Index 0 is the later recipe, Stew, which nobody liked, so a toast is shown instead of
        // the likers list.
        openRecipe(main, 0).findViewById(R.id.llLikeCount).performClick();
        waitForToast(main.getString(R.string.no_one_liked_this_recipe_yet));

        RecipeDetailActivity d = openRecipe(main, 1);
        d.findViewById(R.id.llLikeCount).performClick();
        LikersListActivity likers = Robolectric.buildActivity(LikersListActivity.class, next(d)).setup().get();
        RecyclerView people = (RecyclerView) likers.findViewById(R.id.rvUsersList);
        waitUntil(() -> count(people) == 2);
        // Likers are listed newest first: dan liked after carl.
        assertEquals("dan Cook", text(row(people, 0), R.id.tvName));
        assertEquals("carl Cook", text(row(people, 1), R.id.tvName));
    }

    @Test
    public void momentOpensFromMomentsListForLikeRepostAndComment() throws Exception {
        int bob = signUp("bob"), ana = signUp("ana");
        String sunset = api("recipe/addmoment", "userid", String.valueOf(bob), "name", "Sunset").getString("momentid");
        // The list view is chosen so the moments page shows rvItems.
        RecipesApp.pref.edit().putInt(Constants.HOME_VIEW_TYPE, 1).commit();
        MainActivity main = openHome(ana, "ana");
        RecyclerView feed = list(page(main, MomentsFragment.class), R.id.rvItems);
        waitUntil(() -> count(feed) == 1);
        row(feed, 0).findViewById(R.id.llRecipeDetails).performClick();
        RecipeDetailActivity d = Robolectric.buildActivity(RecipeDetailActivity.class, parcelled(next(main))).setup().get();
        assertEquals("Sunset", text(d, R.id.tvItemName));

        d.findViewById(R.id.llLike).performClick();
        waitUntil(() -> text(d, R.id.tvLikeCount).equals("1"));
        JSONObject moment = api("recipe/details", "userid", String.valueOf(ana), "recipeid", sunset).getJSONArray("recipe").getJSONObject(0);
        // The server records the like for the user who made it, and the moment's owner gets a
        // notification of type likemomment, the type the push tests use.
        assertEquals("y", moment.getString("islike"));
        assertEquals("likemomment", api("user/notifications", "userid", String.valueOf(bob))
                .getJSONArray("notification").getJSONObject(0).getString("type"));

        d.findViewById(R.id.llRepost).performClick();
        waitForToast("Reposted");
        assertEquals("1", text(d, R.id.tvRepostCount));

        d.findViewById(R.id.llComment).performClick();
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, next(d)).setup().get();
        send(c, "Lovely light");
        waitUntil(() -> count((RecyclerView) c.findViewById(R.id.rvComments)) == 1);
        // The comment is stored as a moment comment, read back through the moment comment list.
        assertEquals("Lovely light", api("recipe/momentcommentlist", "userid", String.valueOf(ana), "recipeid", sunset)
                .getJSONArray("comment").getJSONObject(0).getString("comment"));
    }
}
