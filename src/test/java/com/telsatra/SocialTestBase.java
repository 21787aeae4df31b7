package com.telsatra;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telsatra.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the profile, discover and find-friends tests: screens reached through MainActivity.
 * A phone-sized screen: on Robolectric's default 470dp the profile header leaves its pager no height.
 */
@Config(qualifiers = "w360dp-h740dp")
public abstract class SocialTestBase extends AppTestBase {

    protected MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The shown fragment of the class given, searched through every fragment manager, once its view exists. */
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitUntil(() -> (found[0] = search(activity.getSupportFragmentManager(), type)) != null);
        return type.cast(found[0]);
    }

    private static Fragment search(FragmentManager manager, Class<?> type) {
        if (manager.getFragments() == null) {
            return null;
        }
        for (Fragment f : manager.getFragments()) {
            if (f == null || !f.isAdded() || f.getView() == null) {
                continue;
            }
            if (type.isInstance(f)) {
                return f;
            }
            Fragment inner = search(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Waits until the list with this id under root holds the given number of rows (after a row is
     * removed, Robolectric may not lay the list out again, so its views are not counted).
     */
    protected static void holds(View root, int id, int count) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list with this id under root, once it holds and (when shown) lays out the given number of rows. */
    protected static RecyclerView rows(View root, int id, int count) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count
                    && (list.getVisibility() != View.VISIBLE || list.getChildCount() == count);
        });
        return list;
    }
}
