/*
 * Shows the notification pages in a ViewPager under a tab strip and opens on the page passed to
 * newInstance. The page travels in the fragment arguments, which Android keeps when it recreates
 * the fragment. The pages are children of this fragment, and the host's shared toolbar is hidden
 * while this layout's own toolbar carries the title.
 */
package com.telsatra.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telsatra.R;
import com.telsatra.adapter.NotificationPagerAdapter;
import com.astuetz.PagerSlidingTabStrip;
import com.telsatra.widgets.CustomTextView;

/**
 * The notifications tab of MainActivity: the "Following" and "You" pages of
 * NotificationPagerAdapter under its own toolbar, like AddFragment.
 */
public class NotificationsFragment extends BaseFragment {

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String ARG_PAGE = "page";

    private ViewPager pager;
    NotificationPagerAdapter adapter;
    PagerSlidingTabStrip tabs;
    Toolbar toolbar;
    CustomTextView tvTitle;
    ImageView ivBack;
    private int page;

    /**
     * page is the page shown first: 0 "Following", 1 "You".
     */
    public static NotificationsFragment newInstance(int page) {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has no arguments, so page stays 0 and "Following"
        // opens first.
        if (getArguments() != null) {
            page = getArguments().getInt(ARG_PAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        // Only this layout's toolbar shows, as in AddFragment.
        Toolbar rootToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The host must contain a view with id toolbar; it is hidden whatever the host is.
        rootToolbar.setVisibility(View.GONE);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.tab_notifications));
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        // INVISIBLE rather than GONE keeps the back button's space in the layout, since this tab
        // has nowhere to go back to.
        ivBack.setVisibility(View.INVISIBLE);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager ties the pages to this fragment's lifetime.
        adapter = new NotificationPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // ViewPager clamps an index outside 0 to count minus 1 to that range.
        pager.setCurrentItem(page);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        tabs.setAllCaps(false);
        tabs.setTextSize((int) getResources().getDimension(R.dimen._10sdp));
        tabs.setIndicatorColorResource(R.drawable.tab_indicator_home);
        tabs.setUnderlineColor(getResources().getColor(android.R.color.transparent));
        // Attached last, because the tab strip reads the pager's adapter, which must already be
        // set.
        tabs.setViewPager(pager);
        return view;
    }
}
