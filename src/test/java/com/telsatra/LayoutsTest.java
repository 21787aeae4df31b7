/*
 * Runs two Robolectric checks on the app's layout resources under AppTheme. One inflates every XML
 * file in the module's layout folder by looking up its R.layout field through reflection, and
 * collects each failure instead of stopping at the first. The other measures chosen tab, action
 * and title labels on a 320 by 470 pixel root and requires each to fit on one line with nothing
 * cut. The inflate helper gives each layout its own FrameLayout parent, so every returned view is
 * the root of a separate tree.
 */
package com.telsatra;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        // The theme is applied before the inflater is taken, so the layouts' theme attributes are
        // resolved against AppTheme.
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating with this parent and attachToRoot false applies each layout's layout_
        // parameters without adding the view anywhere, so one parent serves every file.
        FrameLayout parent = new FrameLayout(activity);
        List<String> failed = new ArrayList<>();
        // The app's own layouts; R.layout also holds the libraries' (some of them <merge>).
        String[] files = new File("src/main/res/layout").list();
        // The lower bound keeps a wrong or nearly empty folder from letting the loop pass with
        // nothing checked.
        assertTrue(files.length > 60);
        for (String file : files) {
            // For example, "activity_main.xml" becomes "activity_main", which is the field name
            // the generated R.layout class uses.
            String name = file.replace(".xml", "");
            try {
                // getField finds the public static int for the name, and getInt(null) reads it
                // because the field is static; a file with no such field throws
                // NoSuchFieldException.
                inflater.inflate(R.layout.class.getField(name).getInt(null), parent, false);
            } catch (RuntimeException | NoSuchFieldException e) {
                // Recording the error and going on lists every broken layout in a single run.
                failed.add(name + ": " + e);
            }
        }
        // Comparing against an empty list, instead of asserting emptiness, puts every collected
        // name and exception in the failure message.
        assertEquals(new ArrayList<String>(), failed);
    }

    /** On the default 320 dp screen each label is whole on one line, the longest ones included. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void labelsFitOnOneLine() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        List<TextView> labels = new ArrayList<>();
        View main = inflate(activity, R.layout.activity_main);
        for (int id : new int[]{R.id.tvTabHome, R.id.tvTabDiscover, R.id.tvTabAdd, R.id.tvTabNotifications, R.id.tvTabYou}) {
            labels.add((TextView) main.findViewById(id));
        }
        for (int layout : new int[]{R.layout.row_single_recipe, R.layout.activity_recipe_detail}) {
            View actions = inflate(activity, layout);
            ((TextView) actions.findViewById(R.id.tvLike)).setText("Dislike");
            for (int id : new int[]{R.id.llLike, R.id.llComment, R.id.llRepost, R.id.llShare}) {
                // The label is taken as child index 1 of each action container, which depends on
                // that child order in both layouts.
                labels.add((TextView) ((ViewGroup) actions.findViewById(id)).getChildAt(1));
            }
        }
        View tasty = inflate(activity, R.layout.fragment_tasty_recipes);
        labels.add((TextView) tasty.findViewById(R.id.tvTitle));
        for (TextView label : labels) {
            // A TextView builds its text Layout while measuring, so each label's root is measured
            // and laid out first; otherwise getLayout could be null. Labels from the same layout
            // share a root, which is then simply measured again.
            label.getRootView().measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.EXACTLY));
            label.getRootView().layout(0, 0, 320, 470);
            // The label's text is put in the message, so a failure names the label that wrapped.
            assertEquals(label.getText() + " lines", 1, label.getLineCount());
            // getEllipsisCount(0) is the number of characters of the first line replaced by an
            // ellipsis, so 0 means the text is shown whole.
            assertEquals(label.getText() + " cut", 0, label.getLayout().getEllipsisCount(0));
        }
        // The title stands beside the toolbar's actions, not under them.
        assertTrue(tasty.findViewById(R.id.tvTitle).getRight() <= ((View) tasty.findViewById(R.id.tvClearAll).getParent()).getLeft());
    }

    /**
     * A new FrameLayout per call keeps the inflated trees apart, and with attachToRoot false the
     * inflater returns the layout's own root instead of the parent.
     */
    private static View inflate(AppCompatActivity activity, int layout) {
        View root = LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), false);
        return root;
    }
}
