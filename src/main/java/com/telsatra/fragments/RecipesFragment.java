/*
 * Shows a paged feed of recipes fetched by POST, in a list and a two-column grid that share one
 * data list. The string passed to newInstance picks the endpoint and the filter parameter.
 * onCreateView and swipe-to-refresh reset paging and request the first page. An adapter's
 * load-more callback appends a null placeholder row, advances start by limit and requests the next
 * page through loadItems. The response handler in getRecipesNew either builds new adapters for a
 * first page or swaps the placeholder for the new rows, and isLoadMore decides which; a local
 * broadcast re-applies the stored grid or list choice while the fragment exists.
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
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.FindFriendsActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.adapter.RecipesAdapter;
import com.telsatra.adapter.RecipesHomeGridAdapter;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.RecipesModel;
import com.telsatra.parser.RecipeParser;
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

/**
 * Both adapters' load-more callbacks and the single response handler read and write the same
 * paging fields and the same dataSet, so the list and the grid show one shared sequence of rows.
 */
public class RecipesFragment extends BaseFragment implements VolleyRequest.ResponseListener, View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Selects the endpoint, filter key, toolbar and layout: "recipe" (the home feed),
     * "discover_by_category", "discover_by_tag" or "discover_by_key_word"; any other value falls
     * back to the home endpoint with no filter and still shows the toolbar.
     */
    private String from = "recipe";
    /**
     * Category id, tag or keyword sent as the filter value; not sent for the home feed.
     */
    private String textOrId = "";
    private String title = "";


    /**
     * The server's islast flag from the latest reply with code 200; "y" makes the next load-more
     * callback drop its placeholder instead of requesting another page.
     */
    String isLast = "";

    /**
     * Offset of the page being requested. Each load-more adds limit, so with limit 20 requests go
     * out with start 0, 20, 40, and so on; a failed page request subtracts limit again.
     */
    int start = 0;
    int limit = 20;

    boolean isFragmentLoaded = false;
    /**
     * Read only by the ResponseListener callbacks below; nothing in this class assigns it, so it
     * keeps its default of false.
     */
    boolean shouldShowProgress;
    /**
     * True while responses are appended to dataSet rather than replacing it; set by loadItems and
     * cleared only by onCreateView and the two refresh listeners.
     */
    private boolean isLoadMore = false;
    /**
     * Set by a swipe so the full-screen progress dialog is skipped while the refresh spinner
     * shows; nothing in this class sets it back to false.
     */
    private boolean isSwipeRefresh = false;


    private RecyclerView rvRecipes;
    private RecyclerView rvRecipesGrid;
    SwipeRefreshLayout swipeRefreshLayoutGrid;
    SwipeRefreshLayout swipeRefreshLayoutList;
    private CustomTextView tvNoData;
    RecipesAdapter adapter;
    RecipesHomeGridAdapter gridAdatper;
    /**
     * Shared by both adapters; while a page loads, its last element is a null placeholder that the
     * response or error handler removes.
     */
    ArrayList<RecipesModel> dataSet;

    VolleyRequest.ResponseListener responseListener;

    Activity activity;
    Context context;
    MainActivity mainActivity;
    Toolbar toolbar;
    CustomTextView tvTitle;

    ImageView ivLeftAction;
    ImageView ivRightAction;

    public RecipesFragment() {
        // Required empty public constructor
    }

    /**
     * The values travel in the argument Bundle rather than in fields, so the framework can restore
     * them when it recreates the fragment through the empty constructor.
     */
    public static RecipesFragment newInstance(String from, String textOrId, String title) {
        RecipesFragment fragment = new RecipesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, from);
        args.putString(ARG_PARAM2, textOrId);
        args.putString(ARG_PARAM3, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            from = getArguments().getString(ARG_PARAM1);
            textOrId = getArguments().getString(ARG_PARAM2);
            title = getArguments().getString(ARG_PARAM3);
        }

        // Registered for the fragment's whole life, not just its view's, and paired with the
        // unregister in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mGridListToggle,
                new IntentFilter("layout_toggle_home"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         View view = inflater.inflate(R.layout.fragment_recipes, container, false);
        responseListener = this;

        // setUpToolbar depends on from and title, which onCreate has already read from the
        // arguments.
        setUpToolbar();
        initialize(view);

        // The first page is fetched each time the view is created, not once per fragment instance,
        // so paging starts again from the top.
        start = 0;
        isLoadMore = false;
        getRecipesNew();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseAdapters();
    }

    /** The adapters listen for broadcasts from when they are built until they are released here. */
    private void releaseAdapters() {
        if (adapter != null) {
            adapter.release();
            gridAdatper.release();
        }
    }

    private void initialize(View view) {
        rvRecipes = (RecyclerView) view.findViewById(R.id.rvItems);
        rvRecipesGrid = (RecyclerView) view.findViewById(R.id.rvItemsGrid);
        swipeRefreshLayoutList = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_list);
        swipeRefreshLayoutGrid = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_grid);
        // Each refresh listener restarts from the first page; clearing isLoadMore makes the
        // response rebuild the adapters instead of appending to them.
        swipeRefreshLayoutList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isSwipeRefresh = true;
                start = 0;
                isLoadMore = false;
                swipeRefreshLayoutList.setRefreshing(true);
                getRecipesNew();
            }
        });
        swipeRefreshLayoutGrid.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isSwipeRefresh = true;
                start = 0;
                isLoadMore = false;
                swipeRefreshLayoutGrid.setRefreshing(true);
                getRecipesNew();
            }
        });
        tvNoData = (CustomTextView) view.findViewById(R.id.tvNoData);
        rvRecipes.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Neither view gets an adapter until the first non-empty response arrives.
        rvRecipesGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }


    public void setUpToolbar() {
        // The toolbar is looked up in the host activity's layout, not in this fragment's view.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        // The home feed hides the toolbar. Other sources show a title: "#" plus the title for tag
        // searches, the title itself otherwise, and "Search" when it is empty; for example, tag
        // title "pasta" shows "#pasta".
        if(from.equals("recipe")){
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
            if(!title.isEmpty()){
                if(from.equals("discover_by_tag"))
                    tvTitle.setText("#"+title);
                else
                    tvTitle.setText(title);
            } else {
                tvTitle.setText("Search");
            }
            ivLeftAction = (ImageView) toolbar.findViewById(R.id.ivBack);
            ivRightAction = (ImageView) toolbar.findViewById(R.id.ivRightAction);
            ivRightAction.setOnClickListener(this);
            ivLeftAction.setOnClickListener(this);

            ivLeftAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_white));
            ivRightAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_find_user_white));

        }
    }

    /**
     * Builds and queues one POST. The URL defaults to the home feed and is replaced for the three
     * discovery sources.
     */
    private void getRecipesNew() {
        String url = Constants.BASE_URL + "user/recipehome";

        if(from.equals("discover_by_category"))
            url = Constants.BASE_URL + "user/categoryrecipe";
        else if(from.equals("discover_by_tag"))
            url = Constants.BASE_URL + "recipe/discovertag";
        else if(from.equals("discover_by_key_word"))
            url = Constants.BASE_URL + "recipe/searchrecipe";


        // The blocking dialog appears only on a first load that did not come from a swipe;
        // load-more shows its placeholder row and a swipe shows its spinner instead.
        if(!isLoadMore && !isSwipeRefresh)
            showProgressDialog();

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both spinners are stopped because either layout may have started the
                        // refresh.
                        swipeRefreshLayoutList.setRefreshing(false);
                        swipeRefreshLayoutGrid.setRefreshing(false);

                        try {
                            JSONObject obj = new JSONObject(response);
                            // isLast changes only on code 200; a malformed or non-200 reply keeps
                            // the previous value, and parsing of the rows still goes on below.
                            if (obj.optInt("code") == 200) {
                                isLast = obj.optString("islast");


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        if (isLoadMore) {
                            RecipeParser parser = new RecipeParser(response);
                            try {
                                ArrayList<RecipesModel> loadMoreList = parser.parseDataForProfile();
                                // Example: 20 rows plus the placeholder make 21. Removing it
                                // leaves 20 and reports removal at index 20; adding 20 more gives
                                // 40 and reports the inserted range starting at 40 - 20 = 20 with
                                // count 20.
                                dataSet.remove(dataSet.size() - 1);
                                adapter.notifyItemRemoved(dataSet.size());
                                gridAdatper.notifyItemRemoved(dataSet.size());

                                dataSet.addAll(loadMoreList);
                                adapter.notifyItemRangeInserted(dataSet.size() - loadMoreList.size(), loadMoreList.size());
                                gridAdatper.notifyItemRangeInserted(dataSet.size() - loadMoreList.size(), loadMoreList.size());
                                adapter.setLoaded();
                                gridAdatper.setLoaded();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        } else {
                            // A first page or refresh replaces dataSet entirely, so earlier rows
                            // are dropped and both adapters are rebuilt around the new list.
                            dataSet = new ArrayList<>();
                            RecipeParser parser = new RecipeParser(response);
                            try {
                                dataSet = parser.parseDataForProfile();
                                if (dataSet.size() > 0) {
                                    tvNoData.setVisibility(View.GONE);
                                    // The old adapters must be released before the fields are
                                    // overwritten, because afterwards nothing here can reach them.
                                    releaseAdapters();
                                    adapter = new RecipesAdapter(mainActivity, getActivity(), dataSet, rvRecipes, "recipe");
                                    gridAdatper = new RecipesHomeGridAdapter(mainActivity,mActivity,dataSet,rvRecipesGrid,"recipe");
                                    rvRecipes.setAdapter(adapter);
                                    rvRecipesGrid.setAdapter(gridAdatper);

                                    if(from.equals("recipe")){
                                        // HOME_VIEW_TYPE 0, which is also the default when unset,
                                        // selects the grid and any other value selects the list;
                                        // discovery results always use the list.
                                        if(RecipesApp.pref.getInt(Constants.HOME_VIEW_TYPE,0) == 0){
                                            swipeRefreshLayoutGrid.setVisibility(View.VISIBLE);
                                            swipeRefreshLayoutList.setVisibility(View.GONE);
                                        }else{
                                            swipeRefreshLayoutGrid.setVisibility(View.GONE);
                                            swipeRefreshLayoutList.setVisibility(View.VISIBLE);
                                        }
                                    }else{
                                        swipeRefreshLayoutGrid.setVisibility(View.GONE);
                                        swipeRefreshLayoutList.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    // An empty first page hides both containers and shows the
                                    // no-data text instead.
                                    swipeRefreshLayoutGrid.setVisibility(View.GONE);
                                    swipeRefreshLayoutList.setVisibility(View.GONE);
                                    tvNoData.setVisibility(View.VISIBLE);
                                }

                                // no adapters exist when the first page came back empty
                                if (adapter != null) {
                                adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                        // The null row is the placeholder that the next response
                                        // or error removes from the end of the list.
                                        dataSet.add(null);
                                        adapter.notifyItemInserted(dataSet.size() - 1);
                                        // With islast "y" the placeholder is removed at once and
                                        // no request is made; the list adapter also drops its
                                        // listener, while the grid adapter keeps its own.
                                        if (isLast.equals("y")) {
                                            dataSet.remove(dataSet.size() - 1);
                                            adapter.setLoaded();
                                            adapter.notifyDataSetChanged();
                                            adapter.setOnLoadMoreListener(null);
                                        } else {
                                            // start advances before the request because getParams
                                            // reads the field itself when the body is built.
                                            start = start + limit;
                                            loadItems();
                                        }
                                    }
                                });

                                gridAdatper.setOnLoadMoreListener(new OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                        dataSet.add(null);
                                        gridAdatper.notifyItemInserted(dataSet.size() - 1);
                                        if (isLast.equals("y")) {
                                            dataSet.remove(dataSet.size() - 1);
                                            gridAdatper.setLoaded();
                                            gridAdatper.notifyDataSetChanged();
                                        } else {
                                            start = start + limit;
                                            loadItems();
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
                swipeRefreshLayoutList.setRefreshing(false);
                swipeRefreshLayoutGrid.setRefreshing(false);

                hideProgressDialog();
                // A failed page request removes its placeholder and steps start back, so the next
                // scroll asks for the same page; the rows already loaded stay. A failed first load
                // shows the no-data text instead.
                if (isLoadMore) {
                    start = start - limit;
                    dataSet.remove(dataSet.size() - 1);
                    adapter.setLoaded();
                    gridAdatper.setLoaded();
                    adapter.notifyDataSetChanged();
                    gridAdatper.notifyDataSetChanged();

                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // One filter key is sent for a discovery source and none otherwise; paging and
                // user fields are added for every source.
                if (from.equals("discover_by_category"))
                    params.put("categoryid",textOrId);
                else if (from.equals("discover_by_tag"))
                    params.put("tag",textOrId);
                else if (from.equals("discover_by_key_word"))
                    params.put("keyword",textOrId);

                params.put("start", String.valueOf(start));
                params.put("limit", String.valueOf(limit));
                params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                // The user id is sent both as plain text and after passing through
                // Constants.encode.
                params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                return params;
            }
        };
        VolleySetup.getRequestQueue().add(mRequest);
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting to MainActivity makes hosting in MainActivity a precondition; any other host
        // throws ClassCastException here.
        activity = (Activity) context;
        mainActivity = (MainActivity) context;
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGridListToggle);
        super.onDestroy();
    }

    @Override
    public void requestStarted() {
        // The dialog appears only when shouldShowProgress is true.
        if (shouldShowProgress) {
            showProgressDialog();
        }
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        hideProgressDialog();

    }

    @Override
    public void requestEndedWithError(String message, int code) {
        hideProgressDialog();

        // With shouldShowProgress false, the failure is handled as a load-more one: the last row,
        // expected to be the placeholder, is dropped and loading is re-enabled on the list
        // adapter; otherwise the no-data text is shown.
        if (!shouldShowProgress) {

            dataSet.remove(dataSet.size() - 1);
            adapter.setLoaded();
            adapter.notifyDataSetChanged();

        } else {
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the next response as an append; callers have already added the placeholder row and
     * advanced start.
     */
    public void loadItems() {
        isLoadMore = true;
        getRecipesNew();

    }

    @Override
    public void onClick(View view) {
        // The right action opens friend search marked as coming from "home"; back asks
        // MainActivity to pop the fragment stack.
        switch (view.getId()){
            case R.id.ivRightAction:
                Intent intent = new Intent(context, FindFriendsActivity.class);
                intent.putExtra(Constants.FROM_SCREEN,"home");
                startActivity(intent);
                break;

            case R.id.ivBack:
                mainActivity.popFragments();
                break;

        }
    }

    private BroadcastReceiver mGridListToggle = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-applies the stored view type by toggling the two containers without rebuilding
            // the adapters, since both already hold the same dataSet; it does not check from, so
            // it applies to discovery results too.
            if(RecipesApp.pref.getInt(Constants.HOME_VIEW_TYPE,0)== 0){
                swipeRefreshLayoutList.setVisibility(View.GONE);
                swipeRefreshLayoutGrid.setVisibility(View.VISIBLE);

            }else{
                swipeRefreshLayoutList.setVisibility(View.VISIBLE);
                swipeRefreshLayoutGrid.setVisibility(View.GONE);
            }

        }
    };
}
