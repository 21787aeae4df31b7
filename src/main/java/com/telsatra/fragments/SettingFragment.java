/*
 * Shows the settings screen inside MainActivity, hiding the activity's toolbar in favour of the
 * one in its own layout and routing every tap through onClick. Four rows push fragments onto the
 * current tab through MainActivity.pushFragments, password change and contact open separate
 * activities, and the back arrow calls MainActivity.popFragments. Sign-out first asks for
 * confirmation, then posts to user/logout; only a Volley success response clears the session held
 * in RecipesApp and its SharedPreferences and moves to SignInSignUpActivity in a fresh task.
 * onAttach must have run before any tap, because onClick and the intents rely on the activity and
 * mainActivity fields it sets.
 */
package com.telsatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.ChangePasswordActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.ReachusActivity;
import com.telsatra.activities.SignInSignUpActivity;
import com.telsatra.adapter.SettingListAdapter;
import com.telsatra.model.SettingModel;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.webservice.volley.VolleyStringRequest;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for the back arrow and all seven rows, so onClick tells them apart
 * by view id.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    ImageView btnPush, btnVibrate, ivBack;
    RelativeLayout testyRecipe, signOut, personalInfo, changePassword, reachUs, appSetting, shareSetting;
    LinearLayout followingLayout, followersLayout;
    ArrayList<SettingModel> data;
    /**
     * Both fields hold the same host, set in onAttach; mainActivity gives access to the tab
     * navigation and activity is the context for the intents in onClick.
     */
    Activity activity;
    MainActivity mainActivity;
    CollapsingToolbarLayout collapsingToolbarLayout;
    RecyclerView rvUsers;
    CustomTextView tvToolbarTitle;
    Toolbar toolbar;
    View view;
    View viewLineChangePass;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    VolleyRequest.ResponseListener responseListener;

    public SettingFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the two strings in the arguments Bundle rather than in constructor parameters, so
     * they survive the framework recreating the fragment through the empty constructor.
     */
    public static SettingFragment newInstance(String param1, String param2) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity)context;
        // The host must be MainActivity; with any other activity this cast throws
        // ClassCastException during attach.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, as after the plain constructor, mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        setUpToolbar(view);
        initialize(view);

        return view;
    }

    public void loadData() {
        SettingListAdapter adapter = new SettingListAdapter(getActivity());
        rvUsers.setAdapter(adapter);
    }

    /**
     * Binds the seven rows and sends their taps to onClick. The change-password row and its
     * divider are only ever made visible here, never hidden, so for other login types they keep
     * the visibility the layout gives them.
     */
    private void initialize(View view) {
        personalInfo = (RelativeLayout) view.findViewById(R.id.layout_info);
        appSetting = (RelativeLayout) view.findViewById(R.id.layout_appsetting);
        shareSetting = (RelativeLayout) view.findViewById(R.id.layout_share);
        testyRecipe = (RelativeLayout) view.findViewById(R.id.layout_recipe);
        changePassword = (RelativeLayout) view.findViewById(R.id.layout_password);
        reachUs = (RelativeLayout) view.findViewById(R.id.layout_reachus);
        signOut = (RelativeLayout) view.findViewById(R.id.layout_signout);
        viewLineChangePass = view.findViewById(R.id.lineChangePass);

        // Password change is only offered for accounts not signed in through a social login
        if (RecipesApp.getInstance().getLoginWith().equals("n")) {
            changePassword.setVisibility(View.VISIBLE);
            viewLineChangePass.setVisibility(View.VISIBLE);
        }

        personalInfo.setOnClickListener(this);
        appSetting.setOnClickListener(this);
        shareSetting.setOnClickListener(this);
        testyRecipe.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        reachUs.setOnClickListener(this);
        signOut.setOnClickListener(this);
    }

    /**
     * Called from onCreateView before the inflated view is added to the activity, so the
     * activity-level lookup finds the host's toolbar rather than the one inside view; the host's
     * is hidden and the fragment's own toolbar supplies the back arrow and the title.
     */
    public void setUpToolbar(View view) {
        Toolbar tool_bar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tool_bar.setVisibility(View.GONE);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tvToolbarTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvToolbarTitle.setText("Settings");
    }

    @Override
    public void onClick(View v) {
        // The four fragment rows all push onto mainActivity.mCurrentTab with the same two flags,
        // and a new fragment instance is created on every tap.
        switch (v.getId()) {
            case R.id.ivBack:
                mainActivity.popFragments();
                break;
            case R.id.layout_info:
                mainActivity.pushFragments(mainActivity.mCurrentTab, new EditProfileFragment(), true, true);
                break;
            case R.id.layout_appsetting:
                mainActivity.pushFragments(mainActivity.mCurrentTab, new App_setting_fragment(), true, true);
                break;
            case R.id.layout_share:
                mainActivity.pushFragments(mainActivity.mCurrentTab, new ShareSettingFragment(), true, true);
                break;
            case R.id.layout_recipe:
                mainActivity.pushFragments(mainActivity.mCurrentTab, TastyRecipesProfileFragment.newInstance("settings", null), true, true);
                break;
            case R.id.layout_password:
                // Password change and contact start as separate activities on top of MainActivity
                // instead of joining the tab's fragment stack, so closing them returns to this
                // screen.
                Intent intent = new Intent(activity, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_reachus:
                Intent intent1 = new Intent(activity, ReachusActivity.class);
                startActivity(intent1);
                break;
            case R.id.layout_signout:
                // Sign-out only opens the confirmation dialog; logout runs from its Yes button.
                showLogoutConfirmationDialog();
                break;
        }
    }

    /**
     * Shows the progress dialog and queues the POST; each of the two listeners hides it again. On
     * a Volley error the user stays signed in, and a snackbar anchored on the sign-out row reports
     * the failure.
     */
    private void logout() {
        showProgressDialog();
        String url = Constants.BASE_URL + "user/logout";
        // Post request
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();

                // The in-memory profile is wiped before the stored copy, so nothing read from
                // RecipesApp after this point sees the old user.
                RecipesApp.getInstance().setUserId(0);
                RecipesApp.getInstance().setUserName(null);
                RecipesApp.getInstance().setEmail(null);
                RecipesApp.getInstance().setFullname(null);
                RecipesApp.getInstance().setMobile(null);
                RecipesApp.getInstance().setWebsite(null);
                RecipesApp.getInstance().setLocation(null);
                RecipesApp.getInstance().setIntroduction(null);
                RecipesApp.getInstance().setNotification(null);
                RecipesApp.getInstance().setImage(null);
                RecipesApp.getInstance().setVibration(null);

                // commit writes synchronously, so the stored login keys are already gone when the
                // sign-in activity is started below.
                SharedPreferences.Editor editor = RecipesApp.pref.edit();
                editor.putString(Constants.LOGIN_WITH, null);

                editor.putString(Constants.LOGIN_USER_ID, null);
                editor.putString(Constants.LOGIN_USER_EMAIL, null);
                editor.putString(Constants.LOGIN_USER_FULLNAME, null);
                editor.putString(Constants.LOGIN_USER_IMAGE, null);
                editor.putString(Constants.LOGIN_USERNAME, null);
                editor.commit();

                //Requirement : Go To SignInSignUpActivity  after LOGOUT and leave back stack empty
                Intent intent = new Intent(getActivity(), SignInSignUpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // The flags already clear the task; finish also ends the current activity
                // directly.
                getActivity().finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                showSnackBar(signOut, getString(R.string.unable_to_logout));
            }
        }) {
            // Volley calls this while building the POST body, so the user id and device id are
            // read at send time, before onResponse resets them; encrypted_data carries the same
            // user id passed through Constants.encode.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", String.valueOf(RecipesApp.getInstance().getUserId()));
                params.put("device_type", Constants.ANDROID);
                params.put("device_id", RecipesApp.getInstance().getDeviceID());
                params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                return params;
            }
        };
        VolleySetup.getRequestQueue().add(mRequest);
    }

    //---------------------------- Dialog --------------------------------//

    //Requirement : Show Confirmation Dialog for user logout
    public void showLogoutConfirmationDialog() {
        // One listener serves both buttons and tells them apart by which; Yes starts the network
        // logout, while No only dismisses and leaves the session as it is.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        logout();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.dismiss();
                        break;
                }
            }
        };

        // The builder takes the host activity because a dialog needs an activity context; show
        // creates and displays the dialog in one call.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.logout_confirmation)).setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Replaces whatever fragment sits in the android.R.id.tabcontent container and records the
     * transaction on the back stack, so back restores the replaced fragment. It goes straight to
     * the activity's support FragmentManager, whereas onClick navigates through
     * MainActivity.pushFragments.
     */
    public void pushFragments(BaseFragment fragment) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(android.R.id.tabcontent, fragment, null);
        ft.addToBackStack(null);
        ft.commit();
    }
}
