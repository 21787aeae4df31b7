/*
 * Shows a user's profile: either the signed-in user or another user whose id is kept in the
 * app-wide RecipesApp singleton. The header holds name, location, website, image and counts, above
 * two pager tabs. onCreateView posts a "user/profile" request through VolleyRequest.
 * requestCompleted then fills the header and, from the "ismyprofile" flag, shows either Edit
 * Profile and settings or Follow and Block buttons. Follow and block taps send their own Volley
 * StringRequests and relabel the buttons from the reply. Local broadcasts from other screens
 * update the counts, and a "layout_toggle" broadcast tells the child pages to switch between grid
 * and list.
 */
package com.telsatra.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.FollowersFromProfile;
import com.telsatra.activities.FollowingFromProfile;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.ProfileActivity;
import com.telsatra.adapter.SignInSignUpPagerAdapter;
import com.telsatra.model.RecipesModel;
import com.telsatra.utils.Constants;
import com.astuetz.PagerSlidingTabStrip;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, VolleyRequest.ResponseListener {

    /**
     * Activity results are forwarded here in onActivityResult, but only when this public field is
     * non-null.
     */
    public CallbackManager callbackmanager;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    MainActivity mainActivity;
    VolleyRequest.ResponseListener responseListener;
    SignInSignUpPagerAdapter adapter;
    public ViewPager pager;
    private MyAdapter mAdapter;
    private String mParam2;
    /**
     * Origin tag read from ARG_PARAM1; it starts as "" so the equals checks in setUpToolbar,
     * onClick and requestCompleted work when no arguments were given.
     */
    private String from = "";
    /**
     * Last "count" extra received by either broadcast receiver.
     */
    String count;
    boolean register;
    String usersPost = "";
    String usersTastyRecies = "";
    /**
     * Profile fields from the latest successful profile reply; strUsername is also used in the
     * follow toasts.
     */
    String strUsername, strUserLocation, strUserWebsite, strUserIntro, strUserImage;
    /**
     * Follower and following counts as strings from the server, overwritten by the broadcast
     * receivers and passed as extras to the followers and following screens.
     */
    String strFolloerCount, strFollowingCount;
    int following;
    String totalRecipes;
    /**
     * Flags from the profile reply: "n" means no, and isFollow may also be "p", which is treated
     * like not following.
     */
    String isMyProfile, isFollow, isBlocked;

    /**
     * Stores the origin tag and second parameter in the argument bundle so they survive fragment
     * recreation; onCreate reads them back. The origin decides whether the host toolbar is hidden
     * and when the back arrow shows.
     */
    public static ProfileFragment newInstance(String from, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, from);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileFragment() {
        // Required empty public constructor
    }
    private ShareDialog shareDialog;
    private TabLayout tabLayout;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    CustomTextView tvToolbarTitle, tvUsername, tvUserLocation, tvUserWebsite, tvFollowerCount, tvFollowingCount;
    ImageView ivGrid, ivList, ivBack, ivSettings;
    CircleImageView ivUserImage;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    CustomButton btnEditOrFollow, btnBlock;
    AppBarLayout mAppBarLayout;
    NestedScrollView nestedScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, so from is already set when setUpToolbar
        // compares it.
        if (getArguments() != null) {
            from = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * On a "followers" broadcast, the "count" extra becomes the shown following count; a broadcast
     * without that extra changes nothing on screen. Delivery through LocalBroadcastManager happens
     * on the main thread after onCreateView has returned, so tvFollowingCount is already bound.
     */
    private BroadcastReceiver broadcastFollowUnFollow = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            register = true;
            count = intent.getStringExtra("count");
            if (count != null) {
                strFollowingCount = count;
                tvFollowingCount.setText(count);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The receivers are registered each time the view is created, under the actions
        // "followers" and "blockUnBlock", and unregistered when it is destroyed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastFollowUnFollow, new IntentFilter("followers"));
        // Register to receive messages.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastBlockUnBlock, new IntentFilter("blockUnBlock"));

        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        // Must be set before loadUserData, which hands this field to VolleyRequest as the
        // callback.
        responseListener = this;
        // setUpToolbar has to run before initialize, because initialize sets a listener on
        // ivSettings, which only setUpToolbar looks up.
        setUpToolbar(v);
        initialize(v);

        // With no other-user id stored, the signed-in user's own id is used, so the request asks
        // for the own profile. Both branches then load the same way.
        if (RecipesApp.getInstance().getOtherUserId().isEmpty()) {
            RecipesApp.getInstance().setOtherUserId(String.valueOf(RecipesApp.getInstance().getUserId()));
            loadUserData();
        } else
            loadUserData();

        // Opens the following list for the profile being viewed, passing the current count;
        // activity comes from onAttach.
        followingLayout = (LinearLayout) v.findViewById(R.id.layout_following);
        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent follwingIntent = new Intent(activity, FollowingFromProfile.class);
                follwingIntent.putExtra("sendFollowingCount", strFollowingCount);
                follwingIntent.putExtra("touserid", RecipesApp.getInstance().getOtherUserId());
                startActivity(follwingIntent);
            }
        });

        // Opens the followers list with both counts and the viewed user's id.
        followersLayout = (LinearLayout) v.findViewById(R.id.layout_followers);
        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent followersIntent = new Intent(activity, FollowersFromProfile.class);
                followersIntent.putExtra("sendFollowingCount", strFollowingCount);
                followersIntent.putExtra("followerCount", strFolloerCount);
                followersIntent.putExtra("touserid", RecipesApp.getInstance().getOtherUserId());
                startActivity(followersIntent);
            }
        });
        return v;
    }

    /**
     * POSTs the signed-in user's id as userid and the viewed user's id as touserid, with paging
     * start 0 and limit 20, plus the encoded own id. The reply comes back through requestCompleted
     * under the key "api_load_user_profile", and failures come back through requestEndedWithError.
     */
    private void loadUserData() {
        String url = Constants.BASE_URL + "user/profile";
        Map<String, String> params = new HashMap();
        Map<String, String> headers = new HashMap();
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("touserid", RecipesApp.getInstance().getOtherUserId());
        params.put("limit", "20");
        params.put("start", "0");
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
        VolleyRequest.postRequest(getActivity(), url, params, headers, responseListener, "api_load_user_profile");
    }

    /**
     * Binds the header views and tab pager and wires the grid and list toggles.
     */
    private void initialize(View view) {
        ivGrid = (ImageView) view.findViewById(R.id.ivGrid);
        ivList = (ImageView) view.findViewById(R.id.ivList);
        ivGrid.setOnClickListener(this);
        ivList.setOnClickListener(this);
        tvFollowingCount = (CustomTextView) view.findViewById(R.id.tvFollowingCount);
        tvFollowerCount = (CustomTextView) view.findViewById(R.id.tvFollowerCount);
        tvUsername = (CustomTextView) view.findViewById(R.id.tvUserName);
        tvUserLocation = (CustomTextView) view.findViewById(R.id.tvUserLocation);
        tvUserWebsite = (CustomTextView) view.findViewById(R.id.tvUserWebsite);
        ivUserImage = (CircleImageView) view.findViewById(R.id.ivUserImage);
        btnEditOrFollow = (CustomButton) view.findViewById(R.id.btnEditOrFollow);
        btnBlock = (CustomButton) view.findViewById(R.id.btnBlock);
        ivSettings.setOnClickListener(this);

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // An indicator height of 0 hides the selected-tab underline.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Set up the ViewPager with the sections adapter.
        pager = (ViewPager) view.findViewById(R.id.viewPager);
        // The child fragment manager nests the tab pages in this fragment, which is also where
        // onActivityResult looks for them.
        mAdapter = new MyAdapter(getChildFragmentManager());
        pager.setAdapter(mAdapter);
        // setupWithViewPager builds the tabs from MyAdapter.getPageTitle; requestCompleted later
        // rewrites the first tab's text.
        tabLayout.setupWithViewPager(pager);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        // Shows the toolbar title only while the app bar is fully collapsed. For example, with a
        // scroll range of 300 an offset of -300 sums to 0 and shows it, and a later offset of -250
        // sums to 50 and hides it again.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The range is read once, on the first callback, and cached.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    tvToolbarTitle.setVisibility(View.VISIBLE);
                    isShow = true;
                } else if (isShow) {
                    tvToolbarTitle.setVisibility(View.INVISIBLE);
                    isShow = false;
                }
            }
        });
    }

    /**
     * Unless opened from "profile_activity", hides the host activity's toolbar so only this
     * fragment's own toolbar shows. The back arrow and the "You" title start invisible;
     * requestCompleted and the offset listener reveal them.
     */
    public void setUpToolbar(View view) {
        if (!from.equals("profile_activity")) {
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
        }
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivSettings = (ImageView) toolbar.findViewById(R.id.ivRightAction);
        ivSettings.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivBack.setVisibility(View.INVISIBLE);

        tvToolbarTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvToolbarTitle.setText("You");
        tvToolbarTitle.setVisibility(View.INVISIBLE);
        collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.color_backgound_pink));
        collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.color_backgound_pink));
    }

    Activity activity;
    ArrayList<RecipesModel> listRecipes;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity. mainActivity stays null under any host other than
        // MainActivity, which the edit and settings handlers check.
        activity = (Activity) context;
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    /**
     * Resets the shared other-user id to the signed-in user's id, so a profile opened later
     * without setting an id shows the own profile.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        RecipesApp.getInstance().setOtherUserId(String.valueOf(RecipesApp.getInstance().getUserId()));
    }

    /**
     * Until requestCompleted replaces its listener, btnEditOrFollow only shows the demo toast.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Grid and list taps swap which icon is pink and broadcast the chosen layout to the
            // child pages.
            case R.id.ivGrid:
                ivGrid.setImageDrawable(getResources().getDrawable(R.drawable.ic_four_square_pink));
                ivList.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_grey));
                sendMessage("grid");
                break;
            case R.id.ivList:
                ivGrid.setImageDrawable(getResources().getDrawable(R.drawable.ic_four_square_grey));
                ivList.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_pink));
                sendMessage("list");
                break;
            case R.id.btnEditOrFollow:
                showToast("This feature is not available in this demo");
                break;
            case R.id.ivRightAction:
                // Settings open on MainActivity's tab stack, since mainActivity is set in onAttach
                // only for that host. Under ProfileActivity the tap does nothing.
                if (mainActivity != null)
                    mainActivity.pushFragments(mainActivity.mCurrentTab, new SettingFragment(), true, true);
                break;
            // Inside MainActivity, back pops the tab's fragment stack; when opened from
            // "profile_activity", it finishes the host activity instead.
            case R.id.ivBack:
                if (!from.equals("profile_activity"))
                    mainActivity.popFragments();
                else
                    getActivity().finish();
                break;
        }
    }


    /**
     * Sends a local "layout_toggle" broadcast whose "type" extra is "grid" or "list"; any receiver
     * registered for that action gets it.
     */
    private void sendMessage(String type) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("layout_toggle");
        // You can also include some extra data.
        intent.putExtra("type", type);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }


    /**
     * Called by VolleyRequest when the profile request begins; paired with hideProgressDialog in
     * both completion callbacks.
     */
    @Override
    public void requestStarted() {
        showProgressDialog();
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        hideProgressDialog();
        if (key.equals("api_load_user_profile")) {
            try {
                JSONObject objMain = new JSONObject(response);
                if (objMain.optInt("code") == 200) {
                    strFolloerCount = objMain.optString("totalfollowers");
                    totalRecipes = objMain.optString("totalrecipe");
                    strFollowingCount = objMain.optString("totalfollowings");
                    isMyProfile = objMain.optString("ismyprofile");
                    isFollow = objMain.optString("isfollow");
                    isBlocked = objMain.optString("isblock");
                    JSONObject objUser = objMain.optJSONObject("User");
                    strUsername = objUser.optString("fullname");
                    strUserLocation = objUser.optString("location");
                    strUserWebsite = objUser.optString("website");
                    strUserIntro = objUser.optString("introduction");
                    strUserImage = objUser.optString("image");

                    // When viewing the own profile, the fresh fields are cached in RecipesApp so
                    // other screens can read them.
                    if (RecipesApp.getInstance().getOtherUserId().equals(String.valueOf(RecipesApp.getInstance().getUserId()))) {
                        RecipesApp.getInstance().setImage(strUserImage);
                        RecipesApp.getInstance().setLocation(strUserLocation);
                        RecipesApp.getInstance().setWebsite(strUserWebsite);
                        RecipesApp.getInstance().setIntroduction(strUserIntro);
                        RecipesApp.getInstance().setFullname(strUsername);
                    }
                    // Walks the TabLayout's internal views: its first child holds the tab views,
                    // and the first of those is the "Post" tab. Every TextView in it becomes, for
                    // example, "Post (12)" when totalrecipe is "12".
                    ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                    int tabsCount = vg.getChildCount();
                    ViewGroup vgTab = (ViewGroup) vg.getChildAt(0);
                    int tabChildsCount = vgTab.getChildCount();
                    for (int j = 0; j < tabChildsCount; j++) {
                        View tabViewChild = vgTab.getChildAt(j);
                        if (tabViewChild instanceof TextView) {
                            ((TextView) tabViewChild).setText("Post" + " (" + totalRecipes + ")");
                        }
                    }
                    tvUsername.setText(strUsername);
                    tvUserLocation.setText(strUserLocation);
                    tvUserWebsite.setText(strUserWebsite);
                    tvFollowerCount.setText(strFolloerCount);
                    tvFollowingCount.setText(strFollowingCount);
                    // The image is loaded with Glide only for a non-empty URL; otherwise the image
                    // view keeps whatever the layout gave it.
                    if (!strUserImage.isEmpty()) {
                        Glide.with(getActivity()).load(strUserImage).into(ivUserImage);
                    }

                    // Only another user's profile replaces the "You" title with that user's name.
                    if (!String.valueOf(RecipesApp.getInstance().getUserId()).equals(RecipesApp.getInstance().getOtherUserId())) {
                        tvToolbarTitle.setText(strUsername);
                    }

                    // "n" means someone else's profile: show back and Block, hide settings, and
                    // offer follow. Any other value takes the own-profile branch.
                    if (isMyProfile.equals("n")) {
                        ivBack.setVisibility(View.VISIBLE);
                        ivSettings.setVisibility(View.INVISIBLE);
                        btnBlock.setVisibility(View.VISIBLE);
                        // The Block label follows isblock; blockUnBlockUser relabels the button
                        // from the server's answer after each tap.
                        if (isBlocked.equals("n")) {
                            btnBlock.setText("Block");
                        } else {
                            btnBlock.setText("Unblock");
                        }
                        btnBlock.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                blockUnBlockUser();
                            }
                        });
                        // "n" and "p" both show Follow, and any other value shows Unfollow. Both
                        // listeners call followUnFollowUser, which lets the server decide the new
                        // state.
                        if (isFollow.equals("n") || isFollow.equals("p")) {
                            btnEditOrFollow.setText("Follow");
                            btnEditOrFollow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    followUnFollowUser();
                                }
                            });
                        } else {
                            btnEditOrFollow.setText("Unfollow");
                            btnEditOrFollow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    followUnFollowUser();
                                }
                            });
                        }
                    } else {
                        // On the own profile, the back arrow shows only for the Discover tab, the
                        // two notification origins and "profile_activity"; elsewhere it stays
                        // hidden.
                        if (!from.isEmpty() && from.equals(Constants.TAB_DISCOVER)) {
                            ivBack.setVisibility(View.VISIBLE);
                        } else if (from.equals("notification_following") || from.equals("notification_you") ||
                                from.equals("profile_activity")) {
                            ivBack.setVisibility(View.VISIBLE);
                        } else {
                            ivBack.setVisibility(View.INVISIBLE);
                        }
                        ivSettings.setVisibility(View.VISIBLE);
                        btnBlock.setVisibility(View.INVISIBLE);
                        btnEditOrFollow.setText("Edit Profile");
                        // Edit Profile is pushed onto MainActivity's current tab stack, or onto
                        // ProfileActivity's stack when that is the host.
                        btnEditOrFollow.setOnClickListener(new View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View view) {
                                                                   if (mainActivity != null) {
                                                                       mainActivity.pushFragments(mainActivity.mCurrentTab, new EditProfileFragment(), true, true);
                                                                   } else if (activity instanceof ProfileActivity) {
                                                                       ((ProfileActivity) activity).pushFragment(new EditProfileFragment());
                                                                   }
                                                               }
                                                           }
                        );

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two-page adapter for the posts and tasty-recipes tabs. FragmentPagerAdapter calls getItem
     * only when a page is first needed and keeps the fragment afterwards.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        private static final int NUM_ITEMS = 2;

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // A position outside 0 and 1 gives null, but getCount limits the pager to those two.
            switch (position) {
                case 0:
                    fragment = new PostsProfileFragment();
                    break;
                case 1:
                    // The second page is created with the "profile_activity" origin tag.
                    fragment = TastyRecipesProfileFragment.newInstance("profile_activity", "");
                    break;
            }
            return fragment;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // These titles are only the initial labels; requestCompleted replaces the first one
            // with the recipe count.
            String title = null;
            switch (position) {
                case 0:
                    title =  "Post";
                    break;
                case 1:
                    title = "Tasty Recipe";

                    break;
            }
            return title;
        }
    }

    LinearLayout followingLayout, followersLayout;
    PagerSlidingTabStrip tabs;

    /**
     * On a "blockUnBlock" broadcast, the "count" extra replaces the follower count; without that
     * extra nothing changes.
     */
    private BroadcastReceiver broadcastBlockUnBlock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            register = true;
            count = intent.getStringExtra("count");
            if (count != null) {
                strFolloerCount = count;
                tvFollowerCount.setText(count);
            }
        }
    };

    /**
     * Checks every network for a CONNECTED state; with none, it shows a toast and sends nothing.
     * Otherwise it POSTs both user ids, the encoded own id and the device type and id to
     * "user/follow". The reply's isfollow then sets the label: "y" shows Unfollow and a "now
     * following" toast, "p" shows the server message and Follow, and anything else shows the
     * message with the name and Follow.
     */
    private void followUnFollowUser() {
        String urlJsonObj = Constants.BASE_URL + "user/follow";
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            //noinspection deprecation
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;

                    }
        }
        // The progress dialog opens only when a request is actually sent, and each listener below
        // closes it.
        if (connected) {
            showProgressDialog();
            RequestQueue queue = VolleySetup.getRequestQueue();
            StringRequest sr = new StringRequest(Request.Method.POST, urlJsonObj, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        hideProgressDialog();
                        JSONObject object = new JSONObject(response);
                        if (object.optString("isfollow").equals("y")) {
                            btnEditOrFollow.setText("Unfollow");
                            Toast.makeText(mActivity, "You are now following "+strUsername, Toast.LENGTH_SHORT).show();
                        } else if (object.optString("isfollow").equals("p")) {
                            Toast.makeText(mActivity, object.optString("message"), Toast.LENGTH_SHORT).show();
                            btnEditOrFollow.setText("Follow");
                        } else {
                            Toast.makeText(mActivity, object.optString("message") + strUsername, Toast.LENGTH_SHORT).show();
                            btnEditOrFollow.setText("Follow");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    Toast.makeText(mActivity, mActivity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                    params.put("touserid", RecipesApp.getInstance().getOtherUserId());
                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    params.put(Constants.KEY_DEVICE_TYPE, Constants.ANDROID);
                    params.put(Constants.KEY_DEVICE_ID, RecipesApp.getInstance().getDeviceID());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }
            };
            // A 60000 ms timeout with 0 retries and backoff 1.0 allows one attempt, so a slow
            // server never receives the toggle twice.
            sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                    1.0f));
            queue.add(sr);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same connectivity check and request shape as followUnFollowUser, sent to "user/block". Only
     * the block button label changes: "y" in isblock shows Unblock, and anything else shows Block.
     */
    private void blockUnBlockUser() {
        String urlJsonObj = Constants.BASE_URL + "user/block";
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            //noinspection deprecation
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;

                    }
        }
        if (connected) {
            showProgressDialog();
            RequestQueue queue = VolleySetup.getRequestQueue();
            StringRequest sr = new StringRequest(Request.Method.POST, urlJsonObj, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        hideProgressDialog();
                        JSONObject object = new JSONObject(response);
                        if (object.optString("isblock").equals("y")) {
                            btnBlock.setText("Unblock");
                        } else {
                            btnBlock.setText("Block");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    Toast.makeText(mActivity, mActivity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                    params.put("touserid", RecipesApp.getInstance().getOtherUserId());
                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    params.put(Constants.KEY_DEVICE_TYPE, Constants.ANDROID);
                    params.put(Constants.KEY_DEVICE_ID, RecipesApp.getInstance().getDeviceID());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }
            };
            sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                    1.0f));
            queue.add(sr);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Error path for the VolleyRequest profile load; the message appears in a snackbar anchored to
     * btnEditOrFollow.
     */
    @Override
    public void requestEndedWithError(String error, int errorCode) {
        hideProgressDialog();
        showSnackBar(btnEditOrFollow, error);
    }


    @Override
    public void onDestroyView() {
        // Cancels pending VolleyRequest calls and unregisters both receivers. This pairs with
        // their registration in onCreateView, so a recreated view never holds two registrations.
        VolleyRequest.cancelAPIRequest();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastFollowUnFollow);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastBlockUnBlock);
        super.onDestroyView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to child pages that are PostsProfileFragment instances; the
        // tasty-recipes page gets none. Afterwards the callback manager gets them too, if one is
        // set.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof PostsProfileFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        if (callbackmanager != null) {
            callbackmanager.onActivityResult(requestCode, resultCode, data);
        }
    }


}
