package com.telsatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.telsatra.R;
import com.telsatra.fragments.AddFragment;
import com.telsatra.fragments.FragmentDiscovery;
import com.telsatra.fragments.HomeFragment;
import com.telsatra.fragments.NotificationsFragment;
import com.telsatra.fragments.ProfileFragment;
import com.telsatra.utils.Constants;
import com.telsatra.widgets.CustomTextView;

import java.util.HashMap;
import java.util.Stack;

/**
 * The app's home after sign-in: five bottom tabs, each with its own stack of fragments shown in
 * android.R.id.tabcontent. The activity toolbar comes before the tab content in the layout, so the
 * fragments that look it up find this one.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAB_HOME = "tab_home";
    public static final String TAB_ADD = "tab_add";
    public static final String TAB_NOTIFICATIONS = "tab_notifications";
    public static final String TAB_PROFILE = "tab_profile";

    /** Tag of the tab shown; fragments pass it back to pushFragments. */
    public String mCurrentTab;
    private HashMap<String, Stack<Fragment>> mStacks;

    Toolbar toolbar;
    CustomTextView tvTitle;
    ImageView ivBack, ivRightAction;
    CustomTextView tvTabHome, tvTabDiscover, tvTabAdd, tvTabNotifications, tvTabYou;
    String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra(Constants.FROM_SCREEN) != null) {
            from = getIntent().getStringExtra(Constants.FROM_SCREEN);
        }
        // A follow notification opens the list it names. That list goes back to a new
        // MainActivity itself, so this one closes.
        if (from.equals("followyou") || from.equals("followyouaccepted")) {
            Intent intent = new Intent(this, from.equals("followyou") ? FollowersFromProfile.class : FollowingFromProfile.class);
            intent.putExtra(Constants.FROM_SCREEN, from);
            intent.putExtra("touserid", getIntent().getStringExtra("touserid"));
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        setUpToolbar();
        initialize();

        mStacks = new HashMap<>();
        mStacks.put(TAB_HOME, new Stack<Fragment>());
        mStacks.put(Constants.TAB_DISCOVER, new Stack<Fragment>());
        mStacks.put(TAB_ADD, new Stack<Fragment>());
        mStacks.put(TAB_NOTIFICATIONS, new Stack<Fragment>());
        mStacks.put(TAB_PROFILE, new Stack<Fragment>());

        // A follow request to a private account is answered on the notifications tab.
        if (from.equals("followyouprivacy")) {
            selectTab(TAB_NOTIFICATIONS);
        } else {
            selectTab(TAB_HOME);
        }
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivRightAction = (ImageView) toolbar.findViewById(R.id.ivRightAction);
    }

    private void initialize() {
        tvTabHome = (CustomTextView) findViewById(R.id.tvTabHome);
        tvTabDiscover = (CustomTextView) findViewById(R.id.tvTabDiscover);
        tvTabAdd = (CustomTextView) findViewById(R.id.tvTabAdd);
        tvTabNotifications = (CustomTextView) findViewById(R.id.tvTabNotifications);
        tvTabYou = (CustomTextView) findViewById(R.id.tvTabYou);
        tvTabHome.setOnClickListener(this);
        tvTabDiscover.setOnClickListener(this);
        tvTabAdd.setOnClickListener(this);
        tvTabNotifications.setOnClickListener(this);
        tvTabYou.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvTabHome:
                selectTab(TAB_HOME);
                break;
            case R.id.tvTabDiscover:
                selectTab(Constants.TAB_DISCOVER);
                break;
            case R.id.tvTabAdd:
                selectTab(TAB_ADD);
                break;
            case R.id.tvTabNotifications:
                selectTab(TAB_NOTIFICATIONS);
                break;
            case R.id.tvTabYou:
                selectTab(TAB_PROFILE);
                break;
        }
    }

    /**
     * Shows the top of the tab's stack, creating its root the first time.
     */
    private void selectTab(String tab) {
        if (tab.equals(mCurrentTab)) {
            return;
        }
        mCurrentTab = tab;
        tvTabHome.setTextColor(getResources().getColor(tab.equals(TAB_HOME) ? R.color.color_text_pink : R.color.color_text));
        tvTabDiscover.setTextColor(getResources().getColor(tab.equals(Constants.TAB_DISCOVER) ? R.color.color_text_pink : R.color.color_text));
        tvTabAdd.setTextColor(getResources().getColor(tab.equals(TAB_ADD) ? R.color.color_text_pink : R.color.color_text));
        tvTabNotifications.setTextColor(getResources().getColor(tab.equals(TAB_NOTIFICATIONS) ? R.color.color_text_pink : R.color.color_text));
        tvTabYou.setTextColor(getResources().getColor(tab.equals(TAB_PROFILE) ? R.color.color_text_pink : R.color.color_text));

        if (mStacks.get(tab).size() == 0) {
            Fragment root;
            if (tab.equals(TAB_HOME)) {
                // "likemomment" makes HomeFragment open its Moments page.
                root = HomeFragment.newInstance(from, "");
            } else if (tab.equals(Constants.TAB_DISCOVER)) {
                root = new FragmentDiscovery();
            } else if (tab.equals(TAB_ADD)) {
                root = new AddFragment();
            } else if (tab.equals(TAB_NOTIFICATIONS)) {
                root = NotificationsFragment.newInstance(from.equals("followyouprivacy") ? 1 : 0);
            } else {
                root = new ProfileFragment();
            }
            pushFragments(tab, root, false, true);
        } else {
            pushFragments(tab, mStacks.get(tab).lastElement(), false, false);
        }
    }

    /**
     * Shows fragment in the tab content; with shouldAdd it also goes on top of the tab's stack.
     * shouldAnimate is accepted for the callers and not used.
     */
    public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {
        if (shouldAdd) {
            mStacks.get(tag).push(fragment);
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(android.R.id.tabcontent, fragment);
        ft.commit();
    }

    /**
     * Drops the top of the current tab's stack and shows the one below it.
     */
    public void popFragments() {
        Stack<Fragment> stack = mStacks.get(mCurrentTab);
        if (stack.size() < 2) {
            return;
        }
        stack.pop();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(android.R.id.tabcontent, stack.lastElement());
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        if (mStacks.get(mCurrentTab).size() > 1) {
            popFragments();
        } else {
            super.onBackPressed();
        }
    }
}
