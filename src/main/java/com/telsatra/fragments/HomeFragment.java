/*
 * Hosts a tabbed pager of RecipeMomentsAdapter pages under a toolbar with three icons. The icons
 * open the contest list, open the find-friends screen, or switch a stored home layout. onCreate
 * reads the first argument into from, which selects the second tab for "likemomment" or
 * "commentmomment". The layout toggle flips HOME_VIEW_TYPE between 0 and 1 in shared preferences,
 * swaps the icon and sends a local broadcast named layout_toggle_home. onDestroyView calls
 * VolleyRequest.cancelAPIRequest before the view goes away.
 */
package com.telsatra.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.ContestListActivity;
import com.telsatra.activities.FindFriendsActivity;
import com.telsatra.adapter.RecipeMomentsAdapter;
import com.telsatra.utils.Constants;
import com.astuetz.PagerSlidingTabStrip;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomTextView;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Names the screen or action that opened this fragment; null when no arguments were given.
     */
    private String from;
    private String mParam2;

    private ViewPager pager;
    PagerSlidingTabStrip tabs;
    RecipeMomentsAdapter adapter;
    Toolbar toolbar;
    CustomTextView tvTitle;
    ImageView ivLeftAction, ivRightAction, ivViewToggle;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            from = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // setUpToolbar wires the icons to onClick; initialize builds the pager and its tabs.
        setUpToolbar(view);
        initialize(view);
        return view;
    }

    private void initialize(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // Uses the child fragment manager so the pager's pages are owned by this fragment.
        adapter = new RecipeMomentsAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // Opening from a like or comment on a moment starts on the second tab, index 1.
        if(from!=null && (from.equals("likemomment")||from.equals("commentmomment"))){
            pager.setCurrentItem(1);
        }

        tabs.setShouldExpand(true);
        tabs.setAllCaps(false);
        // getDimension returns pixels as a float, truncated here to an int size.
        tabs.setTextSize((int) getResources().getDimension(R.dimen._10sdp));
        tabs.setIndicatorColorResource(R.drawable.tab_indicator_home);
        tabs.setUnderlineColor(getResources().getColor(android.R.color.transparent));
        // PagerSlidingTabStrip.setViewPager needs the pager's adapter already set, so this call
        // comes after setAdapter.
        tabs.setViewPager(pager);
    }

    public void setUpToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Tasty Share");

        ivLeftAction = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivRightAction = (ImageView) toolbar.findViewById(R.id.ivRightAction);
        ivViewToggle = (ImageView) toolbar.findViewById(R.id.ivViewToggle);

        ivLeftAction.setOnClickListener(this);
        ivRightAction.setOnClickListener(this);
        ivViewToggle.setOnClickListener(this);

        // The view with id ivBack shows the contest icon and, in onClick, opens
        // ContestListActivity.
        ivLeftAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_contest_white_empty));
        ivRightAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_find_user_white));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivRightAction:
                Intent intent = new Intent(getContext(), FindFriendsActivity.class);
                // Tells FindFriendsActivity it was opened from the home screen.
                intent.putExtra(Constants.FROM_SCREEN, "home");
                startActivity(intent);

                break;
            case R.id.ivBack:
                Intent contestint = new Intent(getContext(), ContestListActivity.class);
                startActivity(contestint);
                break;
            case R.id.ivViewToggle:
                SharedPreferences.Editor editor = RecipesApp.pref.edit();
                // A missing preference counts as 0, so the first tap stores 1 and shows the
                // four-square icon; the next tap stores 0 and shows the menu icon.
                if (RecipesApp.pref.getInt(Constants.HOME_VIEW_TYPE, 0) == 0) {
                    editor.putInt(Constants.HOME_VIEW_TYPE, 1);
                    ivViewToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_four_square_white));
                    // LocalBroadcastManager.sendBroadcast queues delivery on the main thread, so
                    // receivers run after commit below has stored the new value.
                    sendMessage();
                    editor.commit();
                } else {
                    editor.putInt(Constants.HOME_VIEW_TYPE, 0);
                    ivViewToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_white));
                    sendMessage();
                    editor.commit();
                }
                break;
        }
    }

    private void sendMessage() {
        Log.d("sender", "Broadcasting message");
        // The action string is the only content of the broadcast; receivers must read
        // HOME_VIEW_TYPE themselves.
        Intent intent = new Intent("layout_toggle_home");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        VolleyRequest.cancelAPIRequest();
        super.onDestroyView();
    }
}
