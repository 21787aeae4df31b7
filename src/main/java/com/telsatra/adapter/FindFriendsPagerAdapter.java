/*
 * Supplies a three-tab pager for finding friends, titled App Friends, Suggested People and Popular
 * People. Each tab is a FragmentFindFriendsList whose list type is the tab's position.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telsatra.fragments.FragmentFindFriendsList;

public class FindFriendsPagerAdapter extends FragmentPagerAdapter {
    Context context;
    final int PAGE_COUNT = 3;
    private String tabtitles[] = new String[]{"App Friends", "Suggested People", "Popular People"};

    public FindFriendsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment=null;
        switch (position) {
            case 0:
                // The position becomes the fragment's list type, so the tab order must match
                // tabtitles.
                fragment = FragmentFindFriendsList.newInstance(0);
                break;
            case 1:
                fragment = FragmentFindFriendsList.newInstance(1);
                break;
            case 2:
                fragment = FragmentFindFriendsList.newInstance(2);
                break;

        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position above 2 would throw ArrayIndexOutOfBoundsException, but getCount limits the
        // pager to three pages.
        return tabtitles[position];
    }
}
