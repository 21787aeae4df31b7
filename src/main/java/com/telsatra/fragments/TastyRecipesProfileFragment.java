/*
 * Shows one user's "tasty recipes" page by page, with the same list drawn both as a vertical list
 * and as a three-column grid. Both adapters share listRecipes, so every change to it must be
 * followed by a notify on each adapter that shows it. The first response builds the adapters; when
 * either adapter asks for more, a null placeholder is appended, START moves forward by LIMIT and
 * loadRecipes runs with isLoadMore set. requestCompleted then replaces the placeholder with the
 * new page and re-arms the paging listeners. Opened with "settings", the fragment shows a toolbar
 * with grid/list toggles, back, and a confirmed "clear all" request; a local broadcast can also
 * switch between grid and list.
 */
package com.telsatra.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.MainActivity;
import com.telsatra.adapter.RecipesGridProfileAdapter;
import com.telsatra.adapter.RecipesListProfileAdapter;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.RecipesModel;
import com.telsatra.parser.RecipeParser;
import com.telsatra.utils.Constants;
import org.solovyev.android.views.llm.LinearLayoutManager;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class TastyRecipesProfileFragment extends BaseFragment implements VolleyRequest.ResponseListener, View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * First argument; "settings" picks the toolbar layout, the signed-in user's id, and true as
     * the list adapter's flag, while any other value or null uses the other-user id.
     */
    private String from = null;
    private String mParam2;

    CustomTextView tvNoData;
    VolleyRequest.ResponseListener responseListener;
    LinearLayout llNoPost;
    RecipesListProfileAdapter recipesListProfileAdapter;
    RecipesGridProfileAdapter recipesGridProfileAdapter;
    MainActivity mainActivity;
    private Activity activity;
    /**
     * Shared by both adapters and replaced with a new list on each first-page load, so the
     * adapters are rebuilt at the same time.
     */
    ArrayList<RecipesModel> listRecipes;
    /**
     * True while a next-page request is pending. It skips the progress dialog and sends the
     * response or error down the append path instead of the first-page path.
     */
    private boolean isLoadMore = false;
    /**
     * Kept in fields because each listener detaches itself while its page loads, and the response
     * handlers need to attach it again.
     */
    OnLoadMoreListener listLoadMore, gridLoadMore;
    RecyclerView rvRecipesList;
    RecyclerView rvRecipesGrid;
    /**
     * START is the offset of the page to request and LIMIT its size. For example, after two
     * load-more calls START is 0 + 20 + 20 = 40, so the request sends start=40 and limit=20.
     */
    int START = 0;
    int LIMIT = 20;
    /**
     * Copied from "islast" on each successful page response; "y" makes load-more stop without a
     * request.
     */
    String isLast = "";

    private CustomTextView tvClearAll, tvTitle;
    private ImageView ivBack, ivGrid, ivList;
    private Toolbar toolbar;


    public static TastyRecipesProfileFragment newInstance(String param1, String param2) {
        TastyRecipesProfileFragment fragment = new TastyRecipesProfileFragment();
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
            from = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered on every onCreateView and unregistered in onDestroyView. It listens for the
        // local "layout_toggle" broadcast, whose "type" extra picks grid or list.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mGridListToggle,
                new IntentFilter("layout_toggle"));
        View view;
        // Only the settings layout carries the toolbar, so the toolbar views and their clicks
        // exist only in that case.
        if (from != null && from.equals("settings")) {
            view = inflater.inflate(R.layout.fragment_tasty_recipes, container, false);
            setUpToolbar(view);
        } else {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_tasty_recipes_profile, container, false);
        }
        // Set before loadRecipes, which passes it to the request.
        responseListener = this;
        rvRecipesList = (RecyclerView) view.findViewById(R.id.rvItemsList);
        rvRecipesGrid = (RecyclerView) view.findViewById(R.id.rvItemsGrid);
        llNoPost = (LinearLayout) view.findViewById(R.id.llNoPosts);
        tvNoData = (CustomTextView) view.findViewById(R.id.tvNoData);

        // This LinearLayoutManager comes from the org.solovyev views library imported above, not
        // the support library.
        rvRecipesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvRecipesGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // A new view loads from the first page, whatever pages the last one had loaded.
        START = 0;
        isLoadMore = false;
        loadRecipes();
        return view;
    }

    /**
     * Sets the title and routes back, grid, list and clear-all taps to onClick.
     */
    private void setUpToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Tasty Recipes");

        tvClearAll = (CustomTextView) toolbar.findViewById(R.id.tvClearAll);
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivGrid = (ImageView) toolbar.findViewById(R.id.ivGrid);
        ivList = (ImageView) toolbar.findViewById(R.id.ivlist);


        ivBack.setOnClickListener(this);
        ivGrid.setOnClickListener(this);
        ivList.setOnClickListener(this);
        tvClearAll.setOnClickListener(this);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        // Set only when the host is MainActivity; the back button calls it to pop the fragment.
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so each view holds exactly one registration
        // of the receiver.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGridListToggle);
        super.onDestroyView();
    }

    @Override
    public void requestStarted() {
        // A paging request shows no dialog, only the null row that onLoadMore appended.
        if (!isLoadMore)
            showProgressDialog();
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        // Called for both keys, including paging responses where no dialog was shown.
        hideProgressDialog();
        if (key.equals("api_load_tasty_recipes")) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.optInt("code") == 200) {
                    // Updated only on code 200, so a failed or unparsable page keeps the previous
                    // value.
                    isLast = object.optString("islast");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isLoadMore) {
                RecipeParser recipeParser = new RecipeParser(response);
                try {
                    // Drops the placeholder; its old index equals the new size. Worked case: 20
                    // recipes plus the placeholder give 21, and removal leaves 20, so slot 20 is
                    // reported removed and first is 20. A full page then grows the list to 40, and
                    // the range (20, 20) is reported inserted.
                    listRecipes.remove(listRecipes.size() - 1);
                    recipesListProfileAdapter.notifyItemRemoved(listRecipes.size());
                    recipesGridProfileAdapter.notifyItemRemoved(listRecipes.size());
                    int first = listRecipes.size();
                    listRecipes.addAll(recipeParser.parseDataForProfile());
                    recipesListProfileAdapter.notifyItemRangeInserted(first, listRecipes.size() - first);
                    recipesGridProfileAdapter.notifyItemRangeInserted(first, listRecipes.size() - first);
                    // Clears the adapters' loading state and reattaches the listeners that
                    // onLoadMore removed, so scrolling can fetch the following page.
                    recipesListProfileAdapter.setLoaded();
                    recipesGridProfileAdapter.setLoaded();
                    recipesListProfileAdapter.setOnLoadMoreListener(listLoadMore);
                    recipesGridProfileAdapter.setOnLoadMoreListener(gridLoadMore);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // First page: a fresh list and fresh adapters replace any earlier ones, so a
                // reloaded view does not append to old data.
                listRecipes = new ArrayList<RecipesModel>();
                RecipeParser recipeParser = new RecipeParser(response);
                try {
                    listRecipes.addAll(recipeParser.parseDataForProfile());
                    // With no recipes, no adapters are created, so load-more cannot fire and the
                    // adapter fields stay as they were.
                    if (listRecipes.size() == 0) {
                        rvRecipesList.setVisibility(View.GONE);
                        llNoPost.setVisibility(View.VISIBLE);
                    } else {
                        llNoPost.setVisibility(View.GONE);
                        // The list is hidden in both branches and the grid is made visible below,
                        // so a first page always opens in grid mode.
                        rvRecipesList.setVisibility(View.GONE);
                        if (from != null && from.equals("settings")) {
                            // The flag passed here is true only from settings, while the grid
                            // adapter always gets true.
                            recipesListProfileAdapter = new RecipesListProfileAdapter(getActivity(),
                                    listRecipes, "recipe_tasty", true, rvRecipesList);
                        } else {
                            recipesListProfileAdapter = new RecipesListProfileAdapter(getActivity(),
                                    listRecipes, "recipe_tasty", false, rvRecipesList);
                        }
                        rvRecipesList.setAdapter(recipesListProfileAdapter);
                        rvRecipesGrid.setVisibility(View.VISIBLE);
                        recipesGridProfileAdapter = new RecipesGridProfileAdapter(TastyRecipesProfileFragment.this,
                                getActivity(), listRecipes, "recipe_tasty", true, rvRecipesGrid);
                        rvRecipesGrid.setAdapter(recipesGridProfileAdapter);

                        // Assigned into listLoadMore inline, so the append path and the error path
                        // can reattach this same listener.
                        recipesListProfileAdapter.setOnLoadMoreListener(listLoadMore = new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // The placeholder is added and shown before isLast is checked, so
                                // on the last page it appears and is removed again at once.
                                listRecipes.add(null);
                                recipesListProfileAdapter.notifyItemInserted(listRecipes.size() - 1);
                                if (isLast.equals("y")) {
                                    listRecipes.remove(listRecipes.size() - 1);
                                    recipesListProfileAdapter.setLoaded();
                                    recipesListProfileAdapter.notifyDataSetChanged();
                                } else {
                                    // Advances the offset before the request reads START, so the
                                    // call asks for the next block.
                                    START = START + LIMIT;
                                    isLoadMore = true;
                                    loadRecipes();
                                    // The listener is cleared after requesting the next page, so
                                    // further scrolling does not fire another request while this
                                    // one is in flight; the page's answer sets it again.
                                    recipesListProfileAdapter.setOnLoadMoreListener(null);
                                }
                            }
                        });
                        // Mirrors the list listener, but notifies and detaches only the grid
                        // adapter; the list adapter learns of the change when it is shown again.
                        recipesGridProfileAdapter.setOnLoadMoreListener(gridLoadMore = new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                listRecipes.add(null);
                                recipesGridProfileAdapter.notifyItemInserted(listRecipes.size() - 1);
                                if (isLast.equals("y")) {
                                    listRecipes.remove(listRecipes.size() - 1);
                                    recipesGridProfileAdapter.setLoaded();
                                    recipesGridProfileAdapter.notifyDataSetChanged();
                                } else {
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
        } else if (key.equals("api_clear_all_favorite_recipes")) {
            try {
                JSONObject objMain = new JSONObject(response);
                // A successful clear empties listRecipes, which both adapters show (they exist once
                // a page had recipes), and swaps in the empty state.
                if (objMain.optInt("code") == 200) {
                    if (recipesGridProfileAdapter != null) {
                        listRecipes.clear();
                        recipesListProfileAdapter.notifyDataSetChanged();
                        recipesGridProfileAdapter.notifyDataSetChanged();
                    }
                    // The empty state is shown even when no adapters existed, for example after an
                    // empty first page.
                    rvRecipesGrid.setVisibility(View.GONE);
                    rvRecipesList.setVisibility(View.GONE);
                    llNoPost.setVisibility(View.VISIBLE);
                    tvNoData.setText(getString(R.string.no_tasty_recipes));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestEndedWithError(String message, int code) {
        hideProgressDialog();
        // A failed page removes its placeholder and re-arms both listeners, so further scrolling
        // can request again; START keeps its advanced value.
        if (isLoadMore) {
            listRecipes.remove(listRecipes.size() - 1);
            recipesListProfileAdapter.setLoaded();
            recipesGridProfileAdapter.setLoaded();
            recipesListProfileAdapter.setOnLoadMoreListener(listLoadMore);
            recipesGridProfileAdapter.setOnLoadMoreListener(gridLoadMore);
            recipesListProfileAdapter.notifyDataSetChanged();
            recipesGridProfileAdapter.notifyDataSetChanged();
        } else {
            // A failed first page shows the same "no tasty recipes" state as an empty one.
            rvRecipesGrid.setVisibility(View.GONE);
            rvRecipesList.setVisibility(View.GONE);
            llNoPost.setVisibility(View.VISIBLE);
            tvNoData.setText(getString(R.string.no_tasty_recipes));
        }
    }

    /**
     * From settings, the user is the signed-in id; otherwise it is the other-user id set
     * elsewhere. Both cases encode the signed-in id. The reply comes back under
     * "api_load_tasty_recipes".
     */
    private void loadRecipes() {
        String url = Constants.BASE_URL + "recipe/testyrecipe";
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        if (from != null && from.equals("settings")) {
            params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        } else {
            params.put("userid", RecipesApp.getInstance().getOtherUserId());
        }
        params.put("limit", String.valueOf(LIMIT));
        params.put("start", String.valueOf(START));
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
        VolleyRequest.postRequest(getActivity(), url, params, headers, responseListener,
                "api_load_tasty_recipes");
    }

    /**
     * Always targets the signed-in user; requestCompleted handles the reply under
     * "api_clear_all_favorite_recipes".
     */
    private void clearAllFavoriteRecipes() {
        String url = Constants.BASE_URL + "recipe/unfavouriteallrecipe";
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
        VolleyRequest.postRequest(getActivity(), url, params, headers, responseListener,
                "api_clear_all_favorite_recipes");
    }

    /**
     * One listener serves both buttons by checking which. Only "Yes" sends the clear request, and
     * "No" just dismisses.
     */
    public void showClearConfirmDialog() {
        DialogInterface.OnClickListener dialogClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                clearAllFavoriteRecipes();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.dismiss();
                                break;
                        }
                    }
                };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.clear_all_fav_confirmation)).setPositiveButton(
                "Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
    }

    @Override
    public void onClick(View view) {
        // These ids exist only in the settings toolbar, so other layouts never reach these cases.
        switch (view.getId()) {
            case R.id.ivBack:
                mainActivity.popFragments();
                break;
            case R.id.ivGrid:
                // The white icon marks the active mode and the grey icon the inactive one.
                ivList.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_grey));
                ivGrid.setImageDrawable(getResources().getDrawable(R.drawable.ic_four_square_white));
                rvRecipesList.setVisibility(View.GONE);
                rvRecipesGrid.setVisibility(View.VISIBLE);
                // The list may have changed the shared listRecipes while the grid was hidden.
                if (recipesGridProfileAdapter != null)
                    recipesGridProfileAdapter.notifyDataSetChanged();
                break;
            case R.id.ivlist:
                ivList.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_white));
                ivGrid.setImageDrawable(getResources().getDrawable(R.drawable.ic_four_square_grey));
                rvRecipesList.setVisibility(View.VISIBLE);
                rvRecipesGrid.setVisibility(View.GONE);
                if (recipesListProfileAdapter != null)
                    recipesListProfileAdapter.notifyDataSetChanged();
                break;
            case R.id.tvClearAll:
                showClearConfirmDialog();
                break;

        }
    }

    private BroadcastReceiver mGridListToggle = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "type" other than "grid" switches to the list. Unlike the toolbar, the receiver
            // leaves the toggle icons unchanged.
            if (intent.getStringExtra("type").equals("grid")) {

                rvRecipesGrid.setVisibility(View.VISIBLE);
                rvRecipesList.setVisibility(View.GONE);
                if (recipesGridProfileAdapter != null)
                    recipesGridProfileAdapter.notifyDataSetChanged();
            } else {
                rvRecipesList.setVisibility(View.VISIBLE);
                rvRecipesGrid.setVisibility(View.GONE);
                if (recipesListProfileAdapter != null)
                    recipesListProfileAdapter.notifyDataSetChanged();
            }
        }
    };
}
