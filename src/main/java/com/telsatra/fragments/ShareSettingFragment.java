/*
 * Shows four share toggles and keeps them in step with the server and with the copy cached in
 * RecipesApp. On creation the four switch fields are filled from that cache and a POST to
 * user/sharesetting is queued; a 200 response rewrites the cache and the fields and redraws every
 * toggle through drawSwitch. Each tap flips one field between "y" and "n", restyles that row at
 * once and posts all four current fields to user/update. The switch fields are the state that the
 * views, both requests and the cache share, and they must be set before the first tap because
 * onClick calls equals on them.
 */
package com.telsatra.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.MainActivity;
import com.telsatra.model.SettingModel;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles taps on the back arrow and the four toggle images itself, so onClick tells them apart by
 * view id.
 */
public class ShareSettingFragment extends BaseFragment implements View.OnClickListener, VolleyRequest.ResponseListener {
    ImageView btnFacebook, btnTwitter, btnTumbler, btnGooglePlus, ivBack;
    CustomTextView tvFacebook, tvTwitter, tvTumbler, tvGooglePlus;
    ArrayList<SettingModel> data;
    Activity activity;
    MainActivity mainActivity;
    CollapsingToolbarLayout collapsingToolbarLayout;
    RecyclerView rvUsers;
    CustomTextView tvToolbarTitle;
    Toolbar toolbar;
    View view;
    /**
     * One field per toggle; onClick writes only "y" or "n" into them, and so does the getShare
     * response, while the first values come from the RecipesApp cache in onCreateView.
     */
    String switchFacebook,switchTwitter,switchTumbler,switchGooglePlus;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    VolleyRequest.ResponseListener responseListener;

    public ShareSettingFragment() {
        // Required empty public constructor
    }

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
        // The host must be MainActivity or this cast throws; the back arrow navigates through it.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views are bound before getShare is queued because its response redraws the toggles
        // through them.
        View view = inflater.inflate(R.layout.fragment_share_setting, container, false);
        setUpToolbar(view);
        initialize(view);
        // getShare only queues an asynchronous request. The four fields below are read from
        // RecipesApp straight away, so they hold the values stored before this response arrives.
        // The response stores the new flags in RecipesApp and in these fields, and draws them.
        getShare();
           // Only the fields change here; the toggle images and labels keep the layout's look
           // until drawSwitch runs in the getShare response, while a tap already acts on these
           // cached values.
           switchGooglePlus= RecipesApp.getInstance().getGooglePlusShare();
          switchTumbler=RecipesApp.getInstance().getTumblerShare();
           switchTwitter=RecipesApp.getInstance().getTwitterShare();
        switchFacebook=RecipesApp.getInstance().getFacebookShare();

        return view;
    }

    /**
     * Binds the four toggle images and their labels; only the images take clicks, and each label
     * is restyled along with its image.
     */
    private void initialize(View view) {
        btnFacebook = (ImageView) view.findViewById(R.id.btnFacebook);
        btnTwitter = (ImageView) view.findViewById(R.id.btnTwitter);
        btnTumbler = (ImageView) view.findViewById(R.id.btnTumbler);
        btnGooglePlus = (ImageView) view.findViewById(R.id.btnGooglePlus);
        tvFacebook = (CustomTextView) view.findViewById(R.id.tvFacebook);
        tvTwitter = (CustomTextView) view.findViewById(R.id.tvTwitter);
        tvTumbler = (CustomTextView) view.findViewById(R.id.tvTumbler);
        tvGooglePlus = (CustomTextView) view.findViewById(R.id.tvGooglePlus);
        btnFacebook.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);
        btnTumbler.setOnClickListener(this);
        btnGooglePlus.setOnClickListener(this);
    }

    /**
     * As on the settings screen, the host toolbar is hidden and this layout's own toolbar provides
     * the back arrow and the title.
     */
    public void setUpToolbar(View view) {
        Toolbar tool_bar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tool_bar.setVisibility(View.GONE);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tvToolbarTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvToolbarTitle.setText("Share Setting");

    }

    @Override
    public void onClick(View v) {
        // Each toggle tap restyles its row first and posts afterwards, so the row shows the tapped
        // state whatever becomes of the request.
        switch (v.getId()) {
            case R.id.ivBack:
                mainActivity.popFragments();
                break;
            case R.id.btnFacebook:
               // "y" switches the row to the grey style, and any other value switches it to the
               // brand-colour style. switchFacebook takes the new value, and updateShare posts the
               // fields as they stand. The other three toggles follow the same pattern.
               if (switchFacebook.equals("y")) {
                   btnFacebook.setImageResource(R.drawable.ic_switch_grey);
                   switchFacebook = "n";
                   tvFacebook.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fb_grey, 0, 0, 0);
                   tvFacebook.setTextColor(getResources().getColor(R.color.color_text_hint));
                   updateShare();
               }
              else {
                   btnFacebook.setImageResource(R.drawable.ic_switch_green);
                   switchFacebook = "y";
                   tvFacebook.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_facebook, 0, 0, 0);
                   tvFacebook.setTextColor(getResources().getColor(R.color.text_blue_fb_color));
                   updateShare();
               }
                break;
            case R.id.btnTwitter:
                // For example, with switchTwitter at "y", a tap sets it to "n", greys the icon and
                // text, and updateShare posts twittershare=n alongside the other three unchanged
                // fields.
                if (switchTwitter.equals("y")) {
                    btnTwitter.setImageResource(R.drawable.ic_switch_grey);
                    switchTwitter = "n";
                    tvTwitter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_twitter_gret, 0, 0, 0);
                    tvTwitter.setTextColor(getResources().getColor(R.color.color_text_hint));
                    updateShare();
                }
              else {
                    btnTwitter.setImageResource(R.drawable.ic_switch_green);
                    switchTwitter = "y";
                    tvTwitter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_twitter, 0, 0, 0);
                    tvTwitter.setTextColor(getResources().getColor(R.color.twitter_color));
                    updateShare();
                }
                break;
            case R.id.btnTumbler:
             if (switchTumbler.equals("y")) {
                    btnTumbler.setImageResource(R.drawable.ic_switch_grey);
                    switchTumbler = "n";
                    tvTumbler.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_t_grey, 0, 0, 0);
                    tvTumbler.setTextColor(getResources().getColor(R.color.color_text_hint));
                    updateShare();
                }

               else {
                    btnTumbler.setImageResource(R.drawable.ic_switch_green);
                    switchTumbler = "y";
                    // The on-state icon and colour here must match the onIcon and onColor given to
                    // drawSwitch for this row in getShare, or a tap and a server refresh would
                    // draw the same state differently.
                    tvTumbler.setCompoundDrawablesWithIntrinsicBounds(R.drawable.image10, 0, 0, 0);
                    tvTumbler.setTextColor(getResources().getColor(R.color.tumbler_color));
                    updateShare();
                }
                break;
            case R.id.btnGooglePlus:
                if (switchGooglePlus.equals("y")) {
                    btnGooglePlus.setImageResource(R.drawable.ic_switch_grey);
                    switchGooglePlus = "n";
                    tvGooglePlus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gplus_grey, 0, 0, 0);
                    tvGooglePlus.setTextColor(getResources().getColor(R.color.color_text_hint));
                    updateShare();
                }
               else {
                    btnGooglePlus.setImageResource(R.drawable.ic_switch_green);
                    switchGooglePlus = "y";
                    tvGooglePlus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_google_plus, 0, 0, 0);
                    tvGooglePlus.setTextColor(getResources().getColor(R.color.google_plus));
                    updateShare();
                }
                break;
        }
    }

    /**
     * Posts the user id, encoded id and device fields to user/sharesetting once any network
     * reports a connection. A 200 body sets each cached flag, then the fields and views; another
     * code or a body that is not JSON changes nothing, and a Volley error sets all four cached
     * flags to "n" while the fields and drawn toggles keep their earlier state.
     */
    public void getShare() {
        String url = Constants.BASE_URL + "user/sharesetting";
        boolean isConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                // isConnected becomes true as soon as any one network is CONNECTED; the loop does
                // not stop early, and a null or empty list leaves it false.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                    }
                }
            }
        }
        if (isConnected) {


            RequestQueue queue = VolleySetup.getRequestQueue();
            // Request a string response from the provided URL.
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideProgressDialog();
                    try {
                        JSONObject objMain = new JSONObject(response);
                        // optInt yields 0 when "code" is missing or not a number, so such a body
                        // fails the 200 test and is ignored.
                        int code = objMain.optInt("code");
                        if (code == 200) {
                            // Only an exact "y" counts as on; a missing key or any other value is
                            // stored as "n".
                            if (objMain.optString("facebookshare").equals("y")) {
                                RecipesApp.getInstance().setFacebookShare("y");
                            } else {
                                RecipesApp.getInstance().setFacebookShare("n");
                            }
                            if (objMain.optString("twittershare").equals("y")) {
                                RecipesApp.getInstance().setTwitterShare("y");
                            } else {
                                RecipesApp.getInstance().setTwitterShare("n");
                            }
                            if (objMain.optString("tumblrshare").equals("y")) {
                                RecipesApp.getInstance().setTumblerShare("y");
                            } else {
                                RecipesApp.getInstance().setTumblerShare("n");
                            }
                            if (objMain.optString("googleshare").equals("y")) {
                                RecipesApp.getInstance().setGooglePlusShare("y");
                            } else {
                                RecipesApp.getInstance().setGooglePlusShare("n");
                            }
                            // The fields are read back from the cache rather than from the JSON,
                            // so field and cache hold the same values after a 200 response.
                            switchFacebook = RecipesApp.getInstance().getFacebookShare();
                            switchTwitter = RecipesApp.getInstance().getTwitterShare();
                            switchTumbler = RecipesApp.getInstance().getTumblerShare();
                            switchGooglePlus = RecipesApp.getInstance().getGooglePlusShare();
                            drawSwitch(btnFacebook, tvFacebook, switchFacebook, R.drawable.ic_facebook, R.drawable.ic_fb_grey, R.color.text_blue_fb_color);
                            drawSwitch(btnTwitter, tvTwitter, switchTwitter, R.drawable.ic_twitter, R.drawable.ic_twitter_gret, R.color.twitter_color);
                            drawSwitch(btnTumbler, tvTumbler, switchTumbler, R.drawable.image10, R.drawable.ic_t_grey, R.color.tumbler_color);
                            drawSwitch(btnGooglePlus, tvGooglePlus, switchGooglePlus, R.drawable.ic_google_plus, R.drawable.ic_gplus_grey, R.color.google_plus);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the cache is reset here; the switch fields keep their values, so a
                    // later tap still posts the other three toggles as they were before the error.
                    RecipesApp.getInstance().setFacebookShare("n");
                    RecipesApp.getInstance().setTwitterShare("n");
                    RecipesApp.getInstance().setTumblerShare("n");
                    RecipesApp.getInstance().setGooglePlusShare("n");
                    error.printStackTrace();
                    hideProgressDialog();
                }
            }) {
                // Volley calls this while building the body, so the user id and device id are
                // those in RecipesApp at send time; encrypted_data is the user id passed through
                // Constants.encode.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid",String.valueOf(RecipesApp.getInstance().getUserId()));
                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    params.put(Constants.KEY_DEVICE_TYPE, Constants.ANDROID);
                    params.put(Constants.KEY_DEVICE_ID, RecipesApp.getInstance().getDeviceID());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();

                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }
            };
            // Timeout 60 * 1000 = 60000 ms with 0 retries: one attempt, and the error listener
            // runs once that time passes without an answer; the backoff multiplier has nothing to
            // scale without a retry.
            sr.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);


        } else {
            // Nothing is queued, so the cache keeps its earlier values and the fields stay as
            // onCreateView set them.
            Toast.makeText(getActivity(), getActivity().getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Draws a toggle and its label as onClick leaves them for the value "y" or "n".
     */
    private void drawSwitch(ImageView button, CustomTextView label, String value, int onIcon, int offIcon, int onColor) {
        // For example, value "n" on the btnTwitter row gives the grey switch, ic_twitter_gret and
        // the hint colour; any value other than "y" draws the off state, and value must not be
        // null. Colours come from the label's resources, which do not depend on the fragment being
        // attached.
        boolean on = value.equals("y");
        button.setImageResource(on ? R.drawable.ic_switch_green : R.drawable.ic_switch_grey);
        label.setCompoundDrawablesWithIntrinsicBounds(on ? onIcon : offIcon, 0, 0, 0);
        label.setTextColor(label.getResources().getColor(on ? onColor : R.color.color_text_hint));
    }

    /**
     * Sends all four switch fields, not only the one tapped, with the user id and device fields to
     * user/update. A 200 body shows a success toast; another code, a body that is not JSON or a
     * Volley error only logs. No path here updates the RecipesApp cache, the fields or the views.
     */
    private void updateShare() {
        String url = Constants.BASE_URL + "user/update";
        boolean isConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                    }
                }
            }
        }
        // Same any-network check as getShare; if it finds no connection, the tap's change stays
        // only in the field and the view.
        if (isConnected) {

            RequestQueue queue = VolleySetup.getRequestQueue();
            // Request a string response from the provided URL.
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    hideProgressDialog();
                    try {
                        JSONObject objMain = new JSONObject(response);
                        int code = objMain.optInt("code");
                        if (code == 200) {
                            Toast.makeText(activity, "Successfully updated!!!", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    hideProgressDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid",String.valueOf(RecipesApp.getInstance().getUserId()));
                    // String.valueOf writes a null field as the text "null" instead of throwing.
                    params.put("facebookshare", String.valueOf(switchFacebook));
                    params.put("twittershare", String.valueOf(switchTwitter));
                    params.put("tumblrshare", String.valueOf(switchTumbler));
                    params.put("googleshare", String.valueOf(switchGooglePlus));
                    params.put("encrypted_data",Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    params.put(Constants.KEY_DEVICE_TYPE, Constants.ANDROID);
                    params.put(Constants.KEY_DEVICE_ID, RecipesApp.getInstance().getDeviceID());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();

                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }
            };
            // Same single-attempt, 60-second policy as getShare; each tap queues its own request,
            // so quick taps send several posts, each carrying the fields as they stand when Volley
            // builds that body.
            sr.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);


        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }





    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {

    }

    @Override
    public void requestEndedWithError(String message, int code) {

    }
}
