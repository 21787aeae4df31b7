/*
 * Supplies the two pages of a sign-up/sign-in pager. Position 0 creates a SignUpFragment, position
 * 1 creates a SignInFragment, and getPageTitle gives each page its tab title by the same index.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telsatra.fragments.SignInFragment;
import com.telsatra.fragments.SignUpFragment;

/**
 * This class is used to switch fragment of SignInFragment and SignUpFragment
 */
public class SignInSignUpPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 2;
    Context context;
    /**
     * The titles are in page order and must stay aligned with the positions in getItem.
     */
    private String tabtitles[] = new String[]{"Sign up", "Sign in"};

    public SignInSignUpPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A position other than 0 or 1 returns null; getCount reports only two pages.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new SignUpFragment();
                break;

            case 1:
                fragment = new SignInFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

}
