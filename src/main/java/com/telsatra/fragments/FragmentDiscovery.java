/*
 * Builds the Discover tab: it loads trending tags and recipe categories from the server, shows the
 * tags in ten fixed TextViews and the categories in a horizontal RecyclerView, and pushes a
 * RecipesFragment onto the host MainActivity's current tab when the user picks a tag or a category
 * or searches by keyword. Both POST requests are sent from onCreateView, and their replies arrive
 * in requestCompleted, which tells them apart by key string. Trending tags are kept in
 * tagsModelList, whose indexes 0 to 9 match the ten TextViews in order. A tag click flips that
 * entry's selection, clears the others, opens the recipes and repaints the row. The toolbar's left
 * and right icons start the contest list and the friend finder.
 */
package com.telsatra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.ContestListActivity;
import com.telsatra.activities.FindFriendsActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.adapter.DiscoveryCategoryAdapter;
import com.telsatra.model.TagsModel;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomEditText;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class FragmentDiscovery extends BaseFragment implements View.OnClickListener, VolleyRequest.ResponseListener, DiscoveryCategoryAdapter.OnCateogryClikedListener {

    /**
     * The ten trending-tag views, in order; index i of tagsModelList is drawn in the (i+1)th of
     * them by updateTrendTags and read by the matching case in onClick.
     */
    private TextView tvTrendTagOne, tvTrendTagTwo, tvTrendTagThree, tvTrendTagFour, tvTrendTagFive, tvTrendTagSix, tvTrendTagSeven,
            tvTrendTagEight, tvTrendTagNine, tvTrendTagTen;

    /**
     * Scratch holder reused by updateSelection and the trending branch of requestCompleted; it
     * carries no state between calls.
     */
    public TagsModel tagsModel;
    MainActivity mainActivity;
    View rootView;
    Toolbar toolbar;
    /**
     * tagsModelList is created once in onCreate and only appended to, while listCategories is
     * replaced on each category reply and stays null until the first one.
     */
    private List<TagsModel> tagsModelList, listCategories;
    VolleyRequest.ResponseListener responseListener;
    /**
     * Shared by both requests: each getter sets it just before posting, so after onCreateView has
     * sent both requests it reads false.
     */
    boolean shouldShowProgress;
    CustomEditText etSearch;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView rvCategory;
    DiscoveryCategoryAdapter.OnCateogryClikedListener onCateogryClikedListener;
    ImageView ivLeftAction, ivRightAction;
    CustomTextView tvTitle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            // Casts the host unconditionally, so this fragment can only be attached to a
            // MainActivity; later code calls pushFragments and mCurrentTab on it.
            mainActivity = (MainActivity) context;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both listener fields point at this fragment; they are what get passed to VolleyRequest
        // and to the category adapter.
        onCateogryClikedListener = this;
        responseListener = this;
        tagsModelList = new ArrayList<>();

        // Relies on onAttach having already stored mainActivity, which the fragment lifecycle
        // guarantees before onCreate.
        linearLayoutManager = new LinearLayoutManager(mainActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discovery, container, false);
        // The requests are sent before initializeView looks up the views that their handlers fill,
        // so this order relies on the replies arriving after onCreateView returns.
        getTrendingTags();
        getCAtegoryTags();
        initializeView(rootView);
        setUpToolbar(rootView);
        return rootView;
    }


    /**
     * Binds the search box, the category list and the ten tag views, and routes all tag clicks to
     * onClick.
     */
    public void initializeView(View view) {
        etSearch = (CustomEditText) view.findViewById(R.id.fragment_discovery_et_search_by_keyword);
        rvCategory = (RecyclerView) view.findViewById(R.id.fragment_discovery_rv_categories);
        rvCategory.setLayoutManager(linearLayoutManager);
        tvTrendTagOne = (TextView) view.findViewById(R.id.tvTaggedOne);
        tvTrendTagTwo = (TextView) view.findViewById(R.id.tvTaggedTwo);
        tvTrendTagThree = (TextView) view.findViewById(R.id.tvTaggedThree);
        tvTrendTagFour = (TextView) view.findViewById(R.id.tvTaggedFour);
        tvTrendTagFive = (TextView) view.findViewById(R.id.tvTaggedFive);
        tvTrendTagSix = (TextView) view.findViewById(R.id.tvTaggedSix);
        tvTrendTagSeven = (TextView) view.findViewById(R.id.tvTaggedSeven);
        tvTrendTagEight = (TextView) view.findViewById(R.id.tvTaggedEight);
        tvTrendTagNine = (TextView) view.findViewById(R.id.tvTaggedNine);
        tvTrendTagTen = (TextView) view.findViewById(R.id.tvTaggedTen);
        tvTrendTagOne.setOnClickListener(this);
        tvTrendTagTwo.setOnClickListener(this);
        tvTrendTagThree.setOnClickListener(this);
        tvTrendTagFour.setOnClickListener(this);
        tvTrendTagFive.setOnClickListener(this);
        tvTrendTagSix.setOnClickListener(this);
        tvTrendTagSeven.setOnClickListener(this);
        tvTrendTagEight.setOnClickListener(this);
        tvTrendTagNine.setOnClickListener(this);
        tvTrendTagTen.setOnClickListener(this);
        // Only the IME search action is handled; returning true for it, even when the text is
        // empty, stops the keyboard from running its default action.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String str = etSearch.getText().toString().trim();
                    // A keyword made only of spaces trims to empty and gets the toast instead of a
                    // search.
                    if (!str.isEmpty()) {
                        // The trimmed keyword is passed twice, as the search value and as the
                        // screen label, under the "discover_by_key_word" mode.
                        mainActivity.pushFragments(mainActivity.mCurrentTab,
                                RecipesFragment.newInstance("discover_by_key_word", str, str), true, true);
                        // Hides the soft keyboard once the results screen has been pushed.
                        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                    } else {
                        showToast(getString(R.string.please_enter_search_keyword));
                    }
                    handled = true;
                }
                return handled;
            }
        });

    }

    public void setUpToolbar(View view) {
        // The toolbar belongs to the activity, not to this layout, so the title, icons and click
        // listeners set here overwrite whatever an earlier screen put there.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.tab_discover));
        ivLeftAction = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivRightAction = (ImageView) toolbar.findViewById(R.id.ivRightAction);
        ivRightAction.setOnClickListener(this);
        // The view with id ivBack is reused here as the contest button; onClick's ivBack case
        // opens ContestListActivity rather than navigating back.
        ivLeftAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_contest_white_empty));
        ivRightAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_find_user_white));
        ivLeftAction.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Any exception from a tag case is caught and printed. For example, if the server returned
        // only 3 trending tags, tapping tvTaggedFive calls get(4), which throws
        // IndexOutOfBoundsException, and the tap does nothing.
        try {
            switch (v.getId()) {
                case R.id.tvTaggedOne: {
                    // Toggles the tapped tag. updateSelection then opens its recipes whether the
                    // toggle turned it on or off.
                    TagsModel tagsModel = tagsModelList.get(0);
                    tagsModel.setIsTagSelected(tagsModel.isTagSelected() ? false : true);
                    tagsModelList.set(0, tagsModel);
                    updateSelection(0);
                    break;
                }
                case R.id.tvTaggedTwo: {
                    TagsModel tagsModel = tagsModelList.get(1);
                    tagsModel.setIsTagSelected(tagsModel.isTagSelected() ? false : true);
                    tagsModelList.set(1, tagsModel);
                    updateSelection(1);
                    break;
                }
                case R.id.tvTaggedThree: {
                    TagsModel tagsModel = tagsModelList.get(2);
                    tagsModel.setIsTagSelected(tagsModel.isTagSelected() ? false : true);
                    tagsModelList.set(2, tagsModel);
                    updateSelection(2);
                    break;
                }
                case R.id.tvTaggedFour: {
                    TagsModel tagsModel = tagsModelList.get(3);
                    tagsModel.setIsTagSelected(tagsModel.isTagSelected() ? false : true);
                    tagsModelList.set(3, tagsModel);
                    updateSelection(3);
                    break;
                }
                case R.id.tvTaggedFive: {
                    TagsModel tagsModel = tagsModelList.get(4);
                    tagsModel.setIsTagSelected(tagsModel.isTagSelected() ? false : true);
                    tagsModelList.set(4, tagsModel);
                    updateSelection(4);
                    break;
                }
                case R.id.tvTaggedSix: {
                    TagsModel tagsModel = tagsModelList.get(5);
                    tagsModel.setIsTagSelected(tagsModel.isTagSelected() ? false : true);
                    tagsModelList.set(5, tagsModel);
                    updateSelection(5);
                    break;
                }
                case R.id.tvTaggedSeven: {
                    TagsModel tagsModel = tagsModelList.get(6);
                    tagsModel.setIsTagSelected(tagsModel.isTagSelected() ? false : true);
                    tagsModelList.set(6, tagsModel);
                    updateSelection(6);
                    break;
                }
                case R.id.tvTaggedEight: {
                    TagsModel tagsModel = tagsModelList.get(7);
                    tagsModel.setIsTagSelected(tagsModel.isTagSelected() ? false : true);
                    tagsModelList.set(7, tagsModel);
                    updateSelection(7);
                    break;
                }
                case R.id.tvTaggedNine: {
                    TagsModel tagsModel = tagsModelList.get(8);
                    tagsModel.setIsTagSelected(tagsModel.isTagSelected() ? false : true);
                    tagsModelList.set(8, tagsModel);
                    updateSelection(8);
                    break;
                }
                case R.id.tvTaggedTen: {
                    TagsModel tagsModel = tagsModelList.get(9);
                    tagsModel.setIsTagSelected(tagsModel.isTagSelected() ? false : true);
                    tagsModelList.set(9, tagsModel);
                    updateSelection(9);
                    break;
                }
                // Opens the friend finder and tells it which screen it came from.
                case R.id.ivRightAction:
                    Intent intentFind = new Intent(getContext(), FindFriendsActivity.class);
                    intentFind.putExtra(Constants.FROM_SCREEN, "discover");
                    startActivity(intentFind);
                    break;
                case R.id.ivBack:
                    Intent intentContest = new Intent(getContext(), ContestListActivity.class);
                    startActivity(intentContest);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes the tapped tag the only one that can still be selected, opens the recipes for its name
     * under "discover_by_tag", and then repaints all ten views with their selection colours.
     */
    public void updateSelection(int position) {

        // Every entry except position is forced to unselected. position keeps whatever state
        // onClick just gave it.
        for (int i = 0; i < tagsModelList.size(); i++) {
            if (i != position) {
                tagsModel = tagsModelList.get(i);
                tagsModel.setIsTagSelected(false);
                tagsModelList.set(i, tagsModel);
            }
        }
        mainActivity.pushFragments(mainActivity.mCurrentTab,
                RecipesFragment.newInstance("discover_by_tag", tagsModelList.get(position).getName(), tagsModelList.get(position).getName()), true, true);
        // isUpdate true makes updateTrendTags apply the selected and unselected backgrounds, not
        // just the text.
        updateTrendTags(tagsModelList, true);
    }

    /**
     * Posts the user id and its encoded form. It raises shouldShowProgress so that requestStarted
     * shows a dialog, and the trending branch of requestCompleted hides it.
     */
    public void getTrendingTags() {
        String url = Constants.BASE_URL + "recipe/trendingtag";
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
        // Set before posting because requestStarted reads it when the request begins.
        shouldShowProgress = true;
        VolleyRequest.postRequest(mainActivity, url, params, headers, responseListener, "api_trending_tags");
    }

    /**
     * Same parameters as getTrendingTags, but it clears shouldShowProgress; since this call runs
     * second in onCreateView, the flag ends up false.
     */
    public void getCAtegoryTags() {
        String url = Constants.BASE_URL + "recipe/category";
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
        shouldShowProgress = false;
        VolleyRequest.postRequest(mainActivity, url, params, headers, responseListener, "api_category_tags");
    }

    @Override
    public void requestStarted() {
        // Reads the shared flag, so whether a dialog appears depends on which getter set it last
        // before this callback.
        if (shouldShowProgress) {
            showProgressDialog();
        }
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        // Keys are compared ignoring case against the tags that the two getters passed to
        // postRequest.
        if (key.equalsIgnoreCase("api_trending_tags")) {
            // Hidden before parsing, so the dialog closes even when the JSON is malformed.
            hideProgressDialog();
            try {
                JSONObject obj = new JSONObject(response);
                // A reply whose code is not 200, or that has no "recipe" array, adds nothing, but
                // the existing list is still redrawn below.
                if (obj.optInt("code") == 200) {
                    if (obj.has("recipe")) {
                        JSONArray mJsonArray = obj.optJSONArray("recipe");
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            tagsModel = new TagsModel();
                            tagsModel.setName(mJsonArray.optJSONObject(i).optString("name"));
                            tagsModel.setCount(mJsonArray.optJSONObject(i).optString("count"));
                            // Appended, not replaced: a later trending reply adds its tags after
                            // the earlier ones, and only the first ten are ever shown.
                            tagsModelList.add(tagsModel);
                        }
                    }
                }
                // Passing false sets only the "#name" text and leaves backgrounds alone.
                updateTrendTags(tagsModelList, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (key.equalsIgnoreCase("api_category_tags")) {
            // A fresh list each time, so onCategoryClicked always indexes the list that was last
            // handed to the adapter.
            listCategories = new ArrayList<>();
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.optInt("code") == 200) {
                    if (obj.has("category")) {
                        JSONArray mJsonArray = obj.optJSONArray("category");
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            TagsModel tagsModel = new TagsModel();
                            tagsModel.setId(mJsonArray.optJSONObject(i).optString("id"));
                            tagsModel.setName(mJsonArray.optJSONObject(i).optString("name"));
                            tagsModel.setIcon(mJsonArray.optJSONObject(i).optString("icon"));
                            tagsModel.setImage(mJsonArray.optJSONObject(i).optString("image"));
                            listCategories.add(tagsModel);
                        }
                        // The adapter is set only on a successful reply that has "category";
                        // otherwise rvCategory keeps its previous adapter, or none.
                        setCategoryAdapter(listCategories);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void requestEndedWithError(String message, int code) {
        // Hides any dialog whichever request failed, since the key is not passed here.
        hideProgressDialog();
        // The message depends on the shared flag rather than on the failed request. After
        // onCreateView the flag is false, so any error from either request shows the fixed
        // trending-tags text, and the server message is shown only when shouldShowProgress is
        // still true.
        if (!shouldShowProgress) {
            // tvTrendTagEight is used only as an anchor view for the snackbar.
            showSnackBar(tvTrendTagEight, "There are no Trending Tags Found");
        } else {
            showSnackBar(tvTrendTagEight, message);
        }
    }


    /**
     * Indexes 0 to 9 are drawn into the ten views and anything past them falls to default and is
     * ignored. A list shorter than ten leaves the remaining views as they were.
     */
    public void updateTrendTags(List<TagsModel> list, boolean isUpdate) {

        for (int i = 0; i < list.size(); i++) {
            switch (i) {

                case 0:
                    // Each case prefixes the tag name with "#". With isUpdate set, a selected tag
                    // gets white text on dark_pink_drawable and the others get
                    // light_pink_drawable.
                    tvTrendTagOne.setText("#" + list.get(i).getName());
                    if (isUpdate) {
                        if (list.get(i).isTagSelected()) {
                            tvTrendTagOne.setTextColor(getResources().getColor(android.R.color.white));
                            setBackground(tvTrendTagOne, R.drawable.dark_pink_drawable);
                        } else {
                            setBackground(tvTrendTagOne, R.drawable.light_pink_drawable);
                        }
                    }

                    break;

                case 1:
                    tvTrendTagTwo.setText("#" + list.get(i).getName());
                    if (isUpdate) {
                        if (list.get(i).isTagSelected()) {
                            tvTrendTagTwo.setTextColor(getResources().getColor(android.R.color.white));
                            setBackground(tvTrendTagTwo, R.drawable.dark_pink_drawable);
                        } else {
                            setBackground(tvTrendTagTwo, R.drawable.light_pink_drawable);
                        }
                    }
                    break;

                case 2:
                    tvTrendTagThree.setText("#" + list.get(i).getName());
                    if (isUpdate) {
                        if (list.get(i).isTagSelected()) {
                            tvTrendTagThree.setTextColor(getResources().getColor(android.R.color.white));
                            setBackground(tvTrendTagThree, R.drawable.dark_pink_drawable);
                        } else {
                            setBackground(tvTrendTagThree, R.drawable.light_pink_drawable);
                        }
                    }
                    break;

                case 3:
                    tvTrendTagFour.setText("#" + list.get(i).getName());
                    if (isUpdate) {
                        if (list.get(i).isTagSelected()) {
                            tvTrendTagFour.setTextColor(getResources().getColor(android.R.color.white));
                            setBackground(tvTrendTagFour, R.drawable.dark_pink_drawable);
                        } else {
                            setBackground(tvTrendTagFour, R.drawable.light_pink_drawable);
                        }
                    }
                    break;

                case 4:
                    tvTrendTagFive.setText("#" + list.get(i).getName());
                    if (isUpdate) {
                        if (list.get(i).isTagSelected()) {
                            tvTrendTagFive.setTextColor(getResources().getColor(android.R.color.white));
                            setBackground(tvTrendTagFive, R.drawable.dark_pink_drawable);
                        } else {
                            setBackground(tvTrendTagFive, R.drawable.light_pink_drawable);
                        }
                    }
                    break;

                case 5:
                    tvTrendTagSix.setText("#" + list.get(i).getName());
                    if (isUpdate) {
                        if (list.get(i).isTagSelected()) {
                            tvTrendTagSix.setTextColor(getResources().getColor(android.R.color.white));
                            setBackground(tvTrendTagSix, R.drawable.dark_pink_drawable);
                        } else {
                            setBackground(tvTrendTagSix, R.drawable.light_pink_drawable);
                        }
                    }
                    break;

                case 6:
                    tvTrendTagSeven.setText("#" + list.get(i).getName());
                    if (isUpdate) {
                        if (list.get(i).isTagSelected()) {
                            tvTrendTagSeven.setTextColor(getResources().getColor(android.R.color.white));
                            setBackground(tvTrendTagSeven, R.drawable.dark_pink_drawable);
                        } else {
                            setBackground(tvTrendTagSeven, R.drawable.light_pink_drawable);
                        }
                    }
                    break;

                case 7:
                    tvTrendTagEight.setText("#" + list.get(i).getName());
                    if (isUpdate) {
                        if (list.get(i).isTagSelected()) {
                            tvTrendTagEight.setTextColor(getResources().getColor(android.R.color.white));
                            setBackground(tvTrendTagEight, R.drawable.dark_pink_drawable);
                        } else {
                            setBackground(tvTrendTagEight, R.drawable.light_pink_drawable);
                        }
                    }
                    break;

                case 8:
                    tvTrendTagNine.setText("#" + list.get(i).getName());
                    if (isUpdate) {
                        if (list.get(i).isTagSelected()) {
                            tvTrendTagNine.setTextColor(getResources().getColor(android.R.color.white));
                            setBackground(tvTrendTagNine, R.drawable.dark_pink_drawable);
                        } else {
                            setBackground(tvTrendTagNine, R.drawable.light_pink_drawable);
                        }
                    }
                    break;

                case 9:
                    tvTrendTagTen.setText("#" + list.get(i).getName());
                    if (isUpdate) {
                        if (list.get(i).isTagSelected()) {
                            tvTrendTagTen.setTextColor(getResources().getColor(android.R.color.white));
                            setBackground(tvTrendTagTen, R.drawable.dark_pink_drawable);
                        } else {
                            setBackground(tvTrendTagTen, R.drawable.light_pink_drawable);
                        }
                    }
                    break;

                default:
                    break;

            }
        }

    }

    public void setBackground(TextView tv, int drawableId) {
        // View.setBackground only exists from Jelly Bean (API 16), so older devices use the
        // earlier setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            tv.setBackgroundDrawable(getResources().getDrawable(drawableId));
        } else {
            tv.setBackground(getResources().getDrawable(drawableId));
        }
    }

    public void setCategoryAdapter(List<TagsModel> categories) {

        // The adapter gets this list and reports taps back through onCategoryClicked with a
        // position into it.
        DiscoveryCategoryAdapter mDiscoveryCategoryAdapter = new DiscoveryCategoryAdapter(mainActivity, categories, onCateogryClikedListener);
        rvCategory.setAdapter(mDiscoveryCategoryAdapter);

    }

    @Override
    public void onCategoryClicked(int position) {
        // Opens recipes in the "discover_by_category" mode, with the category id as the search
        // value and its name as the label.
        mainActivity.pushFragments(mainActivity.mCurrentTab, RecipesFragment.newInstance("discover_by_category", String.valueOf(listCategories.get(position).getId()), listCategories.get(position).getName()), true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
