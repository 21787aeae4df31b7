/*
 * Shows a tabbed pager screen titled "Post on wall" inside its host activity. onCreateView
 * inflates the layout and calls setUpToolbar, which swaps the activity's toolbar for the one in
 * this layout. It then puts an AddRecipeMomentsAdapter on the pager and binds the tab strip to
 * that pager. The toolbar's two icons both lead to onClick, which opens either the contest list or
 * the find-friends screen.
 */
package com.telsatra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telsatra.R;
import com.telsatra.activities.ContestListActivity;
import com.telsatra.activities.FindFriendsActivity;
import com.telsatra.adapter.AddRecipeMomentsAdapter;
import com.telsatra.utils.Constants;
import com.astuetz.PagerSlidingTabStrip;
import com.telsatra.widgets.CustomTextView;

public class AddFragment extends BaseFragment implements View.OnClickListener{

    private ViewPager pager;
    AddRecipeMomentsAdapter adapter;
    PagerSlidingTabStrip tabs;
    private int PAGE_COUNT = 2;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    Toolbar toolbar;
    ImageView ivLeftAction, ivRightAction;
    CustomTextView tvTitle;

    /**
     * Packs both strings into the argument Bundle, which the framework keeps when it re-creates
     * the fragment; onCreate reads them back under the same keys.
     */
    public static AddFragment newInstance(String param1, String param2) {
        AddFragment fragment = new AddFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AddFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance, and then both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_add, container, false);

        setUpToolbar(view);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager ties the pager's page fragments to this fragment rather than
        // to the activity.
        adapter = new AddRecipeMomentsAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // setShouldExpand stretches the tabs so they share the strip's full width, and the
        // transparent underline leaves only the indicator line visible.
        tabs.setShouldExpand(true);
        tabs.setAllCaps(false);
        tabs.setTextSize((int) getResources().getDimension(R.dimen._10sdp));
        tabs.setIndicatorColorResource(R.drawable.tab_indicator_home);
        tabs.setUnderlineColor(getResources().getColor(android.R.color.transparent));
        // The pager already has its adapter at this point, so the strip can build its tabs from
        // it.
        tabs.setViewPager(pager);

        return view;
    }

    public void setUpToolbar(View view) {

        // Hides the host activity's own toolbar so that only the toolbar inflated with this layout
        // shows; the title and icon lookups below search that inner toolbar.
        Toolbar rootToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        rootToolbar.setVisibility(View.GONE);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Post on wall");

        ivLeftAction = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivRightAction = (ImageView) toolbar.findViewById(R.id.ivRightAction);

        ivLeftAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_contest_white_empty));
        ivRightAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_find_user_white));

        ivLeftAction.setOnClickListener(this);
        ivRightAction.setOnClickListener(this);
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
        // The ivBack view serves here as a left icon that opens the contest list, not as a back
        // button; the right icon opens friend search with FROM_SCREEN set to "home".
        switch (view.getId()){
            case R.id.ivRightAction: {

                Intent intent = new Intent(getContext(), FindFriendsActivity.class);
                intent.putExtra(Constants.FROM_SCREEN, "home");
                startActivity(intent);
                break;
            }

            case R.id.ivBack: {

                Intent intent = new Intent(getContext(), ContestListActivity.class);
                startActivity(intent);
                break;
            }

            default:
                break;
        }
    }
}
