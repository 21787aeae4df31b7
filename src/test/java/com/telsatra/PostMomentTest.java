/*
 * Drives the add-moment flow under Robolectric and checks both outcomes of posting. preview()
 * signs up and signs in a new account, names the moment on the Add tab and picks a gallery photo
 * on the camera screen, ending on the preview screen. One test posts the moment and expects it as
 * the only row of the moments feed. The other stops server first and expects the progress dialog
 * to open and then close.
 */
package com.telsatra;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telsatra.activities.AddMomentPreviewActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.camera.CameraActivity;
import com.telsatra.fragments.AddMomentsFragment;
import com.telsatra.fragments.MomentsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J63: a moment posted from the Add tab shows on the moments feed. */
public class PostMomentTest extends PostTestBase {

    /** Add tab, a moment's name, a photo from the gallery: answers the preview screen. */
    private AddMomentPreviewActivity preview() throws Exception {
        // signInAs gets the id that signUp just returned, so the session belongs to the account
        // this test created.
        signInAs(signUp("ana"), "ana");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTabAdd).performClick();
        // shown keeps searching every fragment manager, children included, until an added
        // AddMomentsFragment has a view, because the page is not there straight after the tab
        // click.
        View page = shown(main, AddMomentsFragment.class).getView();
        text(page, R.id.etName).setText("Sunday brunch");
        page.findViewById(R.id.btnNext).performClick();
        // next builds whichever activity MainActivity started last, from its own Intent, so any
        // extras the app put there reach CameraActivity.
        CameraActivity camera = (CameraActivity) next(main);
        pickPhoto(camera);
        // For a moment, the picked photo alone leads to the preview; no Done tap on the camera
        // screen comes first, unlike the recipe flow.
        return (AddMomentPreviewActivity) next(camera);
    }

    @Test
    public void momentPostedShowsOnMomentsFeed() throws Exception {
        AddMomentPreviewActivity preview = preview();
        assertEquals("Sunday brunch", text(preview.getWindow().getDecorView(), R.id.tvMoment).getText().toString());
        // Baseline taken just before the post, so the bound checked after the toast covers only
        // the threads this post could add.
        long threads = volleyThreads();
        preview.findViewById(R.id.btnDone).performClick();
        waitUntil(() -> preview.getString(R.string.moment_successfully_posted).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(volleyThreads() < threads + 5); // the app's queue, not one per post

        // After posting, the preview starts a new MainActivity, and the feed is read from that
        // instance, not from the one built in preview().
        MainActivity home = (MainActivity) next(preview);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView grid = (RecyclerView) shown(home, MomentsFragment.class).getView().findViewById(R.id.rvItemsGrid);
        // The adapter may be attached only after the feed's answer comes, so it is checked for
        // null before counting exactly one row.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        assertEquals("Sunday brunch", text(row(grid, 0), R.id.tvRecipeName).getText().toString());
    }

    @Test
    public void failedPostClosesItsProgressDialog() throws Exception {
        AddMomentPreviewActivity preview = preview();
        // With server stopped before Done, the post request fails.
        server.stop();
        preview.findViewById(R.id.btnDone).performClick();
        // Checked straight after the click, without waiting, so the tap itself must open the
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The same latest dialog must then be dismissed by the failure path.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
