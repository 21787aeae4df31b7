/*
 * Supplies a two-page tab pager: position 0 builds a new RecipesFragment titled "Recipe" and
 * position 1 a new MomentsFragment titled "Moments", with getCount, the switch and tabtitles all
 * sized for two pages.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telsatra.fragments.MomentsFragment;
import com.telsatra.fragments.RecipesFragment;

public class RecipeMomentsAdapter extends FragmentPagerAdapter {

    final int PAGE_COUNT = 2;
    private String tabtitles[] = new String[]{"Recipe", "Moments"};
    Context context;

    public RecipeMomentsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null.
        Fragment f = null;
        switch (position) {
            case 0:
                f = new RecipesFragment();
                break;
            case 1:
                f = new MomentsFragment();
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes tabtitles directly, so a position outside 0 to 1 throws.
        return tabtitles[position];
    }

}
