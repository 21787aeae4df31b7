/*
 * Lists the recipes entered in one contest in a staggered grid, with a toolbar filter between most
 * liked and recently posted. The contest id and a finished flag come from intent extras. Each list
 * load is a POST that sends fixed paging values, the current like filter, the contest id and the
 * user id. A response tagged with the list key replaces the grid's adapter with a new one built
 * from the parsed recipes, and the previous adapter is released first. Picking a filter option in
 * the popup stores the new filter, reloads the list and closes the popup.
 */
package com.telsatra.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.etsy.android.grid.StaggeredGridView;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.adapter.ContestRecipesAdapter;
import com.telsatra.model.RecipesModel;
import com.telsatra.parser.RecipeParser;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class RecipesListContestActivity extends BaseActivity
    implements VolleyRequest.ResponseListener, View.OnClickListener {
  Toolbar toolbar;
  ImageView ivFilter, ivBack;
  /**
   * Sent as "start" and "limit"; they never change here, so each load asks for one page of up to
   * 100 recipes.
   */
  int START = 0;
  int LIMIT = 100;
  VolleyRequest.ResponseListener responseListener;
  ContestRecipesAdapter adapter;
  ArrayList<RecipesModel> dataSet;
  RecipesModel model;
  String contestID;
  /**
   * Passed to the adapter to tell it whether the contest has finished; false when the extra is
   * absent.
   */
  boolean isFinish;
  StaggeredGridView gridView;
  /**
   * "y" selects most liked and "n" recently posted, matching the radio buttons in filterList; the
   * first load uses "n".
   */
  String likeFilter = "n";
  CustomTextView tvTitle;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recipes_list_contest);

    // Without extras, contestID stays null and isFinish false.
    if (getIntent().getExtras() != null) {
      contestID = getIntent().getStringExtra("contest_id");
      isFinish = getIntent().getBooleanExtra("is_finish", false);
    }
    responseListener = this;
    // The list request is sent before the toolbar is set up, so the filter icon may appear while
    // loading is already under way.
    initialize();
    setUpToolbar();
  }

  private void setUpToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle("");
    ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
    ivBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_white));
    ivFilter = (ImageView) toolbar.findViewById(R.id.ivRightAction);
    ivFilter.setVisibility(View.VISIBLE);
    ivFilter.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_white));
    ivFilter.setOnClickListener(this);
    tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
    tvTitle.setText("Recipe Contest List");
    tvTitle.setVisibility(View.VISIBLE);
    ivBack.setOnClickListener(this);
  }

  private void initialize() {
    gridView = (StaggeredGridView) findViewById(R.id.grid_view);
    getContestRecipesList(likeFilter);
  }

  /**
   * The parameter shadows the field of the same name; every caller here passes the field itself.
   */
  private void getContestRecipesList(String likeFilter) {
    String url = Constants.BASE_URL + "contest/contestrecipelist";
    Map<String, String> params = new HashMap<String, String>();
    Map<String, String> headers = new HashMap<String, String>();
    params.put("start", String.valueOf(START));
    params.put("limit", String.valueOf(LIMIT));
    params.put("like_filter", likeFilter);
    params.put("contestid", contestID);
    params.put("userid",
        String.valueOf(RecipesApp.getInstance().getUserId()));
    params.put("encrypted_data",
        Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

    VolleyRequest.postRequest(this, url, params, headers, responseListener,
        "api_get_contest_recipes_list");
  }

  @Override public void requestStarted() {
    showProgressDialog();
  }

  @Override public void requestCompleted(String response, String key)
      throws XmlPullParserException {

    // Responses with other keys or a null body only close the progress dialog.
    if (key.equals("api_get_contest_recipes_list") && response != null) {
      // A new list is built for each response, so a filter change replaces the grid contents
      // instead of adding to them.
      dataSet = new ArrayList<RecipesModel>();
      RecipeParser parser = new RecipeParser(response);
      try {
        dataSet.addAll(parser.parseDataForProfile());
        // The old adapter is released before it is replaced, and again in onDestroy, so each
        // adapter is released when it is dropped.
        if (adapter != null) adapter.release();
        adapter = new ContestRecipesAdapter(this, 0, dataSet, contestID, isFinish, gridView);
        gridView.setAdapter(adapter);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    hideProgressDialog();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Releases the current adapter when the activity goes away.
    if (adapter != null) adapter.release();
  }

  @Override public void requestEndedWithError(String error, int eventType) {
    hideProgressDialog();
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ivRightAction:
        filterList();
        break;
      case R.id.ivBack:
        onBackPressed();
        break;
    }
  }

  /**
   * Builds a fresh popup each time the filter icon is tapped, anchored below that icon.
   */
  private void filterList() {

    View popupView = getLayoutInflater().inflate(R.layout
        .layout_popup_filter, null);

    final PopupWindow popupWindow = new PopupWindow(popupView, RadioGroup.LayoutParams.WRAP_CONTENT,
        RadioGroup.LayoutParams.WRAP_CONTENT);
    final RadioButton rbMostLiked, rbRecentlyPosted;
    RadioGroup rgFilter;

    rbMostLiked = (RadioButton) popupView.findViewById(R.id.chkMostLiked);
    rbRecentlyPosted = (RadioButton) popupView.findViewById(R.id.chkRecentlyPosted);
    rgFilter = (RadioGroup) popupView.findViewById(R.id.rgFilter);

    // The current filter is checked before the listener is attached, so this preselection does not
    // trigger a reload.
    if (likeFilter.equals("y")) {
      rbMostLiked.setChecked(true);
      rbRecentlyPosted.setChecked(false);
    } else {
      rbMostLiked.setChecked(false);
      rbRecentlyPosted.setChecked(true);
    }

    // A reload happens only when the checked option changes; tapping the option that is already
    // checked leaves the popup open and sends no request.
    rgFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
          case R.id.chkMostLiked:
            likeFilter = "y";
            getContestRecipesList(likeFilter);
            popupWindow.dismiss();
            break;
          case R.id.chkRecentlyPosted:
            likeFilter = "n";
            getContestRecipesList(likeFilter);
            popupWindow.dismiss();
            break;
        }
      }
    });

    // Closes the popup window when touch outside.
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setOutsideTouchable(true);

    popupWindow.showAsDropDown(ivFilter);
  }
}
