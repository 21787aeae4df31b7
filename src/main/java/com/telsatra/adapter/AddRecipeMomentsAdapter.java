/*
 * Supplies a two-page pager: position 0 creates AddRecipeFragment and position 1
 * AddMomentsFragment, with each tab's title taken from the same index of tabtitles.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telsatra.fragments.AddMomentsFragment;
import com.telsatra.fragments.AddRecipeFragment;

public class AddRecipeMomentsAdapter extends FragmentPagerAdapter {

    Context context;
    /**
     * Must equal the length of tabtitles and the number of switch cases, since getPageTitle
     * indexes the array directly.
     */
    final int PAGE_COUNT = 2;
    private String tabtitles[] = new String[]{"Post Recipe", "Post Moments"};

    public AddRecipeMomentsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Positions outside the two cases return null; getCount keeps the pager from asking for
        // them.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new AddRecipeFragment();
                break;
            case 1:
                fragment = new AddMomentsFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
