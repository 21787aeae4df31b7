/*
 * Shows a paged feed of moments fetched by POST from the "user/momenthome" endpoint. The feed
 * appears in a vertical list and a two-column grid that share one data list, and only one of the
 * two is visible at a time, chosen by the saved HOME_VIEW_TYPE preference. getMomentsNew sends the
 * request with the current start and limit. Its success handler either replaces the whole data
 * set, on the first load or a swipe refresh, or removes a null footer row and appends the new
 * page, on a load-more. Each adapter's load-more listener adds that footer, then either stops
 * because the server reported islast "y", or advances start by limit and calls loadMoreItems. A
 * local broadcast "layout_toggle_home", registered in onCreate and unregistered in onDestroy,
 * switches which swipe layout is shown.
 */
package com.telsatra.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.MainActivity;
import com.telsatra.adapter.MomentGridHomeAdapter;
import com.telsatra.adapter.MomentsAdapter;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.RecipesModel;
import com.telsatra.parser.MomentsParser;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.webservice.volley.VolleyStringRequest;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class MomentsFragment extends BaseFragment implements VolleyRequest.ResponseListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    RecyclerView rvMoments;
    CustomTextView tvNoData;
    Activity activity;
    MainActivity mainActivity;
    boolean isFragmentLoaded = false;
    /**
     * Backs both adapters at once, so a change made for one view is a change for the other. While
     * a page is being fetched, its last entry is a null footer row.
     */
    ArrayList<RecipesModel> dataSet;
    Context context;
    private MomentsAdapter mMomentsAdapter;
    private MomentGridHomeAdapter momentGridHomeAdapter;

    private String mParam1;
    private String mParam2;
    VolleyRequest.ResponseListener responseListener;
    /**
     * Offset and page size sent with every request. start grows by limit for each page (0, 5, 10,
     * and so on) and is reset to 0 by a swipe refresh.
     */
    int start = 0;
    int limit = 5;
    /**
     * Taken from the "islast" field of each response whose code is 200; the value "y" stops
     * further paging. It stays empty until the first such response, so paging is allowed until
     * then.
     */
    private String isLast = "";
    /**
     * Chooses the append branch over the full-replace branch in both the response handler and the
     * error handler.
     */
    private boolean isLoadMore = false;
    private RecyclerView rvMomentsGrid;
    SwipeRefreshLayout swipeRefreshLayoutGrid;
    SwipeRefreshLayout swipeRefreshLayoutList;
    private boolean isSwipeRefresh = false;

    public MomentsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MomentsFragment.
     */
    public static MomentsFragment newInstance(String param1, String param2) {
        MomentsFragment fragment = new MomentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Paired with the unregister in onDestroy. The receiver works on the swipe layouts that
        // initialize looks up, so it expects the view to have been created.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mGridListToggle,
                new IntentFilter("layout_toggle_home"));
    }

    /**
     * A preference value of 0 means grid and any other value means list. getMomentsNew applies the
     * same mapping after a full load.
     */
    private BroadcastReceiver mGridListToggle = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(RecipesApp.pref.getInt(Constants.HOME_VIEW_TYPE,0)==0){
                swipeRefreshLayoutList.setVisibility(View.GONE);
                swipeRefreshLayoutGrid.setVisibility(View.VISIBLE);
            }else {
                swipeRefreshLayoutList.setVisibility(View.VISIBLE);
                swipeRefreshLayoutGrid.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_moments, container, false);
        // Keeps this fragment as the VolleyRequest listener reference; getMomentsNew uses its own
        // inline Volley listeners instead.
        responseListener = this;
        /**  Here we will initialize the options **/
        initialize(view);



        // The first request goes out with start 0 and isLoadMore false, so its response takes the
        // full-replace branch.
        getMomentsNew();
        return view;
    }

    /**
     * Looks up the views and gives each RecyclerView its layout manager before any adapter is set.
     * Both swipe layouts get the same refresh behaviour, so whichever one is visible can restart
     * paging.
     */
    private void initialize(View view) {

        tvNoData = (CustomTextView) view.findViewById(R.id.tvNoData);
        rvMoments = (RecyclerView) view.findViewById(R.id.rvItems);
        rvMoments.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvMomentsGrid = (RecyclerView) view.findViewById(R.id.rvItemsGrid);
        rvMomentsGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        swipeRefreshLayoutList = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_list);
        swipeRefreshLayoutGrid = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_grid);
        swipeRefreshLayoutList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isSwipeRefresh = true;
                // Resetting start and isLoadMore makes the response replace dataSet and build new
                // adapters instead of appending a page.
                start = 0;
                isLoadMore = false;
                swipeRefreshLayoutList.setRefreshing(true);
                getMomentsNew();
            }
        });
        swipeRefreshLayoutGrid.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isSwipeRefresh = true;
                start = 0;
                isLoadMore = false;
                swipeRefreshLayoutGrid.setRefreshing(true);
                getMomentsNew();
            }
        });
    }

    /**
     * Builds one POST request. Its form parameters are read in getParams when Volley builds the
     * body, so they use the value start holds at send time. The success handler picks between
     * append and full reload by isLoadMore.
     */
    private void getMomentsNew() {

        String url = Constants.BASE_URL + "user/momenthome";
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both spinners are stopped, whichever one started the refresh.
                        swipeRefreshLayoutList.setRefreshing(false);
                        swipeRefreshLayoutGrid.setRefreshing(false);



                        try {
                            JSONObject object = new JSONObject(response);
                            // isLast changes only when the code is 200. A body that is not valid
                            // JSON leaves it unchanged, and the parsers below still run on that
                            // body.
                            if (object.optInt("code") == 200) {
                                isLast = object.optString("islast");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // loadMoreItems() sets isLoadMore and a swipe refresh clears it, with start.
                        if (isLoadMore) {
                            MomentsParser momentsParser = new MomentsParser(response);
                            try {

                                ArrayList<RecipesModel> loadMoreList = momentsParser.parseData();

                                // Removes the null footer added in onLoadMore, which must be the
                                // last entry. Example: 5 items plus the footer is size 6; after
                                // removal the size is 5, and notifyItemRemoved(5) names the old
                                // footer position.
                                dataSet.remove(dataSet.size() - 1);

                                mMomentsAdapter.notifyItemRemoved(dataSet.size());
                                momentGridHomeAdapter.notifyItemRemoved(dataSet.size());

                                // Example: with 5 items and a page of 5, the insert range notified
                                // below starts at 10 - 5 = 5 and covers 5 items.
                                dataSet.addAll(loadMoreList);

                                mMomentsAdapter.notifyItemRangeInserted(dataSet.size() - loadMoreList.size(), loadMoreList.size());
                                momentGridHomeAdapter.notifyItemRangeInserted(dataSet.size() - loadMoreList.size(), loadMoreList.size());

                                mMomentsAdapter.setLoaded();
                                momentGridHomeAdapter.setLoaded();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            // The dialog shown here is hidden at the end of this handler, after
                            // parsing and adapter setup.
                            showProgressDialog();
                            // The parser's list replaces this on the next line. If parsing throws,
                            // dataSet stays this empty list.
                            dataSet = new ArrayList<RecipesModel>();
                            MomentsParser momentsParser = new MomentsParser(response);
                            try {
                                dataSet = momentsParser.parseData();
                                if (dataSet.size() > 0) {

                                    // Both adapters get the same dataSet instance, so appending in
                                    // the load-more branch feeds both views. Each full reload
                                    // builds new adapters.
                                    mMomentsAdapter = new MomentsAdapter(context, dataSet, rvMoments,mainActivity);
                                    momentGridHomeAdapter = new MomentGridHomeAdapter(context, dataSet, rvMomentsGrid,mainActivity);
                                    rvMoments.setAdapter(mMomentsAdapter);
                                    rvMomentsGrid.setAdapter(momentGridHomeAdapter);

                                    // Same mapping as the toggle receiver: 0 shows the grid, any
                                    // other value shows the list.
                                    if(RecipesApp.pref.getInt(Constants.HOME_VIEW_TYPE,0)==0){
                                        swipeRefreshLayoutGrid.setVisibility(View.VISIBLE);
                                        swipeRefreshLayoutList.setVisibility(View.GONE);
                                    }else {
                                        swipeRefreshLayoutGrid.setVisibility(View.GONE);
                                        swipeRefreshLayoutList.setVisibility(View.VISIBLE);
                                    }

                                    tvNoData.setVisibility(View.GONE);
                                } else {
                                    // An empty first page hides both views and shows only the
                                    // no-data text.
                                    swipeRefreshLayoutGrid.setVisibility(View.GONE);
                                    swipeRefreshLayoutList.setVisibility(View.GONE);
                                    tvNoData.setVisibility(View.VISIBLE);
                                }

                                /** Implementing Lazy Loading */

                                // Adapters are not created when the first response is empty
                                if (mMomentsAdapter != null && momentGridHomeAdapter != null) {
                                // The listener reads the dataSet field rather than a local copy,
                                // so it works on whatever list is current when it fires.
                                mMomentsAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                        //add null , so the adapter will check view_type and show progress bar at bottom
                                        dataSet.add(null);
                                        mMomentsAdapter.notifyItemInserted(dataSet.size() - 1);

                                        // When the last page is already loaded, the footer just
                                        // added is removed at once and no request is sent.
                                        if (isLast.equals("y")) {
                                            dataSet.remove(dataSet.size() - 1);
                                            mMomentsAdapter.setLoaded();
                                            mMomentsAdapter.notifyDataSetChanged();
                                        } else {
                                            //LOAD MORE ITEMS
                                            start = start + limit;
                                            // Example: start 0 with limit 5 becomes 5 before
                                            // getParams reads it for this request.
                                            loadMoreItems();
                                        }
                                    }
                                });

                                // Does the same for the grid and advances the same start counter
                                // as the list listener.
                                momentGridHomeAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                        //add null , so the adapter will check view_type and show progress bar at bottom
                                        dataSet.add(null);
                                        momentGridHomeAdapter.notifyItemInserted(dataSet.size() - 1);

                                        if (isLast.equals("y")) {
                                            dataSet.remove(dataSet.size() - 1);
                                            momentGridHomeAdapter.setLoaded();
                                            momentGridHomeAdapter.notifyDataSetChanged();
                                        } else {
                                            //LOAD MORE ITEMS
                                            start = start + limit;
                                            loadMoreItems();
                                        }
                                    }
                                });
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        hideProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both spinners and the dialog are cleared, whichever request failed.
                swipeRefreshLayoutList.setRefreshing(false);
                swipeRefreshLayoutGrid.setRefreshing(false);
                hideProgressDialog();

                // When Error Happen On Fetching More Data
                if(isLoadMore){
                    // A failed load-more drops the null footer and steps start back, so the next
                    // scroll asks for the same page. A failed first load leaves the views as they
                    // were.
                    start = start - limit;
                    dataSet.remove(dataSet.size() - 1);
                    mMomentsAdapter.setLoaded();
                    mMomentsAdapter.notifyDataSetChanged();

                    momentGridHomeAdapter.setLoaded();
                    momentGridHomeAdapter.notifyDataSetChanged();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                    // Called by Volley when it builds the request body, so start and limit are
                    // read at that moment. Example: the second page sends start 5 and limit 5.
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> contentTypes = new HashMap<>();

                    params.put("start", String.valueOf(start));
                    params.put("limit", String.valueOf(limit));
                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                    // encrypted_data carries Constants.encode applied to the same user id that is
                    // sent as userid.
                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));


                return params;
            }
        };

        // Queued on the queue from VolleySetup; the answer arrives through the two listeners
        // above.
        VolleySetup.getRequestQueue().add(mRequest);
    }

    /**
     * Marks the next response for the append branch, then sends the request using the start value
     * the caller has already advanced.
     */
    public void loadMoreItems() {
        isLoadMore = true;
        getMomentsNew();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts require the host to be a MainActivity; any other host throws
        // ClassCastException here.
        activity = (Activity) context;
        mainActivity = (MainActivity) context;
        // The adapters are built with this context in getMomentsNew.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGridListToggle);
        super.onDestroy();
    }

    @Override
    public void requestStarted() {
        showProgressDialog();
    }

    /**
     * Handles answers delivered through VolleyRequest.ResponseListener under the key
     * "api_get_moments_home". It rebuilds only the list adapter and toggles rvMoments and
     * tvNoData, leaving the swipe layouts and the grid as they are.
     */
    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        hideProgressDialog();
        if (key.equals("api_get_moments_home")) {

            dataSet = new ArrayList<RecipesModel>();
            MomentsParser momentsParser = new MomentsParser(response);
            try {
                dataSet = momentsParser.parseData();
                if (dataSet.size() > 0) {
                    mMomentsAdapter = new MomentsAdapter(context, dataSet, rvMoments,mainActivity);
                    rvMoments.setAdapter(mMomentsAdapter);
                    rvMoments.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);
                } else {
                    rvMoments.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestEndedWithError(String message, int code) {
        // Every error reported through this listener hides the list and shows the no-data text.
        hideProgressDialog();
        rvMoments.setVisibility(View.GONE);
        tvNoData.setVisibility(View.VISIBLE);

    }

}
