package com.telsatra.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.telsatra.R;

/**
 * Time step of the add-recipe flow, after AddStepsFragment. Its two tabbed pages are
 * AddRecipeHoursFragment and AddRecipeMinutesFragment, which write the draft's hour and minutes
 * and each lead on to RecipePreviewFragment.
 */
public class AddRecipeTimeFragment extends BaseFragment {
    ViewPager pager;
    PagerSlidingTabStrip tabs;

    public AddRecipeTimeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_recipe_time, container, false);
        final String[] titles = {getString(R.string.label_hours), getString(R.string.hint_minutes)};
        pager = (ViewPager) view.findViewById(R.id.pager);
        // The pages belong to this fragment, so they leave with it when the step is popped.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new AddRecipeHoursFragment() : new AddRecipeMinutesFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        tabs.setAllCaps(false);
        tabs.setTextSize((int) getResources().getDimension(R.dimen._10sdp));
        tabs.setIndicatorColorResource(R.drawable.tab_indicator_color);
        tabs.setUnderlineColor(getResources().getColor(android.R.color.transparent));
        tabs.setViewPager(pager);
        return view;
    }
}
