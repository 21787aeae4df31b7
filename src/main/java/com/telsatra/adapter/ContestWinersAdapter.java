/*
 * Supplies a three-tab pager of contest winners titled First, Second and Third. Each tab is a
 * ContestWinnerFirstFragment built with its rank index, 0 to 2, and the same shared
 * ContestWinnerModel, so each fragment picks its winner out of one model.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telsatra.fragments.ContestWinnerFirstFragment;
import com.telsatra.model.ContestWinnerModel;

public class ContestWinersAdapter extends FragmentPagerAdapter {
    Context context;
    final int PAGE_COUNT = 3;
    private String tabtitles[] = new String[]{"First", "Second", "Third"};
    ContestWinnerModel model;

    public ContestWinersAdapter(FragmentManager fm, Context context, ContestWinnerModel model) {
        super(fm);
        this.context = context;
        this.model = model;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // The position is passed straight through as the rank, so tab 1 shows the second
                // winner; positions outside 0 to 2 fall through and return null, but getCount
                // keeps the pager within that range.
                fragment = ContestWinnerFirstFragment.newInstance(0, model);
                break;
            case 1:
                fragment = ContestWinnerFirstFragment.newInstance(1, model);
                break;
            case 2:
                fragment = ContestWinnerFirstFragment.newInstance(2, model);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed by position, so the array's order must match the tab order in
        // getItem.
        return tabtitles[position];
    }

}
