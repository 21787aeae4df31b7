/*
 * Supplies the two tabs of the notification pager: position 0 builds a FollowingFragment and
 * position 1 a YouNotificationFragment. Each tab's title comes from the title array at the same
 * index.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telsatra.fragments.FollowingFragment;
import com.telsatra.fragments.YouNotificationFragment;

public class NotificationPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 2;
    /**
     * Indexed by position in getPageTitle, so it must hold PAGE_COUNT entries in the same order as
     * getItem.
     */
    private String[] tabtitles = new String[]{"Following", "You"};
    Context context;

    public NotificationPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Show PAGE_COUNT pages.
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Any position other than 0 or 1 returns null; getCount keeps the pager to those two.
        switch (position) {
            case 0:
                fragment = new FollowingFragment();

                break;
            case 1:
                fragment = new YouNotificationFragment();

                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return tabtitles[position];
    }
}
