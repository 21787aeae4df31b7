/*
 * Shows the posts for the user id from getOtherUserId, fetched from "user/profile" through
 * VolleyRequest.postRequest. The posts appear in a list and a three-column grid backed by the same
 * listRecipes list. loadRecipes sends START and LIMIT. requestCompleted either builds both
 * adapters from the first page or, when isLoadMore is set, removes the null footer and appends the
 * next page. Each adapter's load-more listener adds that footer, advances START by LIMIT and
 * detaches itself, and the page's answer or error reattaches the stored listLoadMore or
 * gridLoadMore. A local broadcast "layout_toggle" with a "type" extra switches between grid and
 * list, and onActivityResult restarts from the first page.
 */
package com.telsatra.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.adapter.RecipesGridProfileAdapter;
import com.telsatra.adapter.RecipesListProfileAdapter;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.RecipesModel;
import com.telsatra.parser.RecipeParser;
import com.telsatra.utils.Constants;
import org.solovyev.android.views.llm.LinearLayoutManager;
import com.telsatra.webservice.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class PostsProfileFragment extends BaseFragment implements VolleyRequest.ResponseListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    LinearLayout llNoPost;
    RecyclerView rvRecipesList, rvRecipesGrid;
    VolleyRequest.ResponseListener responseListener;
    /**
     * Offset and page size for the profile request. START goes 0, 20, 40 as pages load and returns
     * to 0 in onActivityResult.
     */
    int START = 0, LIMIT = 20;
    boolean isLoadMoreForGrid = true;
    /**
     * listRecipes backs both adapters. While a page is pending, its last entry is a null footer
     * row.
     */
    ArrayList<RecipesModel> listRecipes, recipesGrid, recipesList;
    RecipesListProfileAdapter recipesListProfileAdapter;
    RecipesGridProfileAdapter recipesGridProfileAdapter;
    /**
     * Kept so the listeners cleared during a fetch can be set again after the page arrives or
     * fails.
     */
    OnLoadMoreListener listLoadMore, gridLoadMore;
    private boolean isLoadMore = false;

    /**
     * Only "y" stops paging. It is updated from each response whose code is 200.
     */
    String isLast = "";
    private String userPost;
    private String mParam2;


    public PostsProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PostsProfileFragment.
     */
    public static PostsProfileFragment newInstance(String param1, String param2) {
        PostsProfileFragment fragment = new PostsProfileFragment();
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
            userPost = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The toggle receiver is registered each time the view is created, and unregistered in
        // onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mGridListToggle,
                new IntentFilter("layout_toggle"));

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_posts_profile, container, false);
        responseListener = this;
        rvRecipesList = (RecyclerView) view.findViewById(R.id.rvItemsList);
        rvRecipesGrid = (RecyclerView) view.findViewById(R.id.rvItemsGrid);
        llNoPost = (LinearLayout) view.findViewById(R.id.llNoPosts);
        // Uses the LinearLayoutManager from org.solovyev.android.views.llm, not the support
        // library class.
        rvRecipesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvRecipesGrid.setLayoutManager(new GridLayoutManager(getActivity(),3));
        // The first request goes out with START 0 and isLoadMore false, so its answer builds the
        // adapters.
        loadRecipes();
        return view;
    }

    /**
     * The intent must carry a "type" extra. "grid" shows the grid, and any other value shows the
     * list.
     */
    private BroadcastReceiver mGridListToggle = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getStringExtra("type").equals("grid")){
                rvRecipesGrid.setVisibility(View.VISIBLE);
                rvRecipesList.setVisibility(View.GONE);
                // The list may have changed the shared listRecipes while the grid was hidden.
                if (recipesGridProfileAdapter != null)
                    recipesGridProfileAdapter.notifyDataSetChanged();
            }else {
                rvRecipesList.setVisibility(View.VISIBLE);
                rvRecipesGrid.setVisibility(View.GONE);
                if (recipesListProfileAdapter != null)
                    recipesListProfileAdapter.notifyDataSetChanged();
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGridListToggle);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * No progress UI is shown for profile requests.
     */
    @Override
    public void requestStarted() {



    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
            // Every answer from loadRecipes comes here, and the key is not checked. isLast changes
            // only for code 200.
            try {
                JSONObject object = new JSONObject(response);
                if (object.optInt("code") == 200) {
                    isLast = object.optString("islast");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        // onLoadMore sets isLoadMore, and the reload from onActivityResult clears it, with START.
        if (isLoadMore) {
            RecipeParser recipeParser = new RecipeParser(response);
            try {

                // Drops the footer added by onLoadMore before appending. Example: 20 posts plus
                // the footer is 21; after removal first is 20, and a page of 20 posts gives the
                // inserted range 20 to 39.
                listRecipes.remove(listRecipes.size() - 1);

                recipesListProfileAdapter.notifyItemRemoved(listRecipes.size());
                recipesGridProfileAdapter.notifyItemRemoved(listRecipes.size());

                int first = listRecipes.size();
                listRecipes.addAll(recipeParser.parseDataForProfile());

                recipesListProfileAdapter.notifyItemRangeInserted(first, listRecipes.size() - first);
                recipesGridProfileAdapter.notifyItemRangeInserted(first, listRecipes.size() - first);

                // Reattaching the stored listeners lets the next scroll to the end ask for another
                // page.
                recipesListProfileAdapter.setLoaded();
                recipesGridProfileAdapter.setLoaded();
                recipesListProfileAdapter.setOnLoadMoreListener(listLoadMore);
                recipesGridProfileAdapter.setOnLoadMoreListener(gridLoadMore);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            RecipeParser recipeParser = new RecipeParser(response);
            try {


                // A fresh list replaces the old one and both adapters are rebuilt around it, so
                // the footer and paging state start over.
                listRecipes = recipeParser.parseDataForProfile();
                if (listRecipes.size() <= 0) {
                    rvRecipesList.setVisibility(View.GONE);
                    llNoPost.setVisibility(View.VISIBLE);
                } else {
                    llNoPost.setVisibility(View.GONE);
                    // After every full load the list stays hidden and the grid is shown, whichever
                    // view the last toggle chose.
                    rvRecipesList.setVisibility(View.GONE);
                    recipesListProfileAdapter = new RecipesListProfileAdapter(getActivity(), listRecipes, "recipe_post",false,rvRecipesList);
                    rvRecipesList.setAdapter(recipesListProfileAdapter);

                    rvRecipesGrid.setVisibility(View.VISIBLE);
                    recipesGridProfileAdapter = new RecipesGridProfileAdapter(this,getActivity(), listRecipes, "recipe_post",false,rvRecipesGrid);
                    rvRecipesGrid.setAdapter(recipesGridProfileAdapter);

                    // The listener is stored in listLoadMore as it is set, so it can be restored
                    // after a pending page is answered.
                    recipesListProfileAdapter.setOnLoadMoreListener(listLoadMore = new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            //add null , so the adapter will check view_type and show progress bar at bottom
                            listRecipes.add(null);
                            recipesListProfileAdapter.notifyItemInserted(listRecipes.size()-1);

                            // When the last page is already loaded, the footer just added is
                            // removed at once and no request is sent.
                            if (isLast.equals("y")) {
                                listRecipes.remove(listRecipes.size() - 1);
                                recipesListProfileAdapter.setLoaded();
                                recipesListProfileAdapter.notifyDataSetChanged();
                            } else {
                                //LOAD MORE ITEMS
                                START = START + LIMIT;
                                // Set before the request so its answer takes the append branch.
                                isLoadMore = true;
                                loadRecipes();
                                // Cleared so the adapter cannot start a second fetch while this
                                // page is pending; the page's answer sets it again.
                                recipesListProfileAdapter.setOnLoadMoreListener(null);
                            }
                        }
                    });

                    // Does the same for the grid; it shares START and listRecipes with the list
                    // listener.
                    recipesGridProfileAdapter.setOnLoadMoreListener(gridLoadMore = new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            //add null , so the adapter will check view_type and show progress bar at bottom
                            listRecipes.add(null);
                            recipesGridProfileAdapter.notifyItemInserted(listRecipes.size()-1);

                            if (isLast.equals("y")) {
                                listRecipes.remove(listRecipes.size() - 1);
                                recipesGridProfileAdapter.setLoaded();
                                recipesGridProfileAdapter.notifyDataSetChanged();
                            } else {
                                //LOAD MORE ITEMS
                                START = START + LIMIT;
                                isLoadMore = true;
                                loadRecipes();
                                recipesGridProfileAdapter.setOnLoadMoreListener(null);
                            }
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void requestEndedWithError(String message, int code) {
        // For a failed page, removes the footer, restores both listeners and redraws both views. A
        // failed first load changes nothing on screen.
        if (isLoadMore) {
            listRecipes.remove(listRecipes.size() - 1);
            recipesListProfileAdapter.setLoaded();
            recipesGridProfileAdapter.setLoaded();
            recipesListProfileAdapter.setOnLoadMoreListener(listLoadMore);
            recipesGridProfileAdapter.setOnLoadMoreListener(gridLoadMore);
            recipesListProfileAdapter.notifyDataSetChanged();
            recipesGridProfileAdapter.notifyDataSetChanged();
        }

    }
    /**
     * Builds the parameters from START and LIMIT at call time, so callers update START first. This
     * fragment is passed as the listener, with the key "api_load_user_profile".
     */
    private void loadRecipes() {
        String url = Constants.BASE_URL + "user/profile";
        Map<String, String> params = new HashMap<>();
        Map<String, String> header = new HashMap<>();
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("touserid", RecipesApp.getInstance().getOtherUserId());
        params.put("limit", String.valueOf(LIMIT));
        params.put("start", String.valueOf(START));
        // encrypted_data carries Constants.encode applied to the same user id that is sent as
        // userid.
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

        VolleyRequest.postRequest(getActivity(), url, params, header, responseListener, "api_load_user_profile");
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from the first page, for any request or result code.
        START = 0;
        // Clearing isLoadMore makes the answer rebuild the list and adapters instead of appending
        // to them.
        isLoadMore = false;
        loadRecipes();
    }
}
