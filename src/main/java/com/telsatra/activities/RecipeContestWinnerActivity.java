/*
 * Loads the winners of one contest and shows them as swipeable tabbed pages. The contest id comes
 * from the "contest_id" extra, and a POST is sent with it, the user id and an encoded copy of the
 * user id. The response comes back through the ResponseListener callbacks. A progress dialog is
 * shown when the request starts and is hidden on success, parse failure or error. Only a response
 * whose JSON "code" is 200 and that parses to a model builds the pager adapter and the tab strip.
 */
package com.telsatra.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.adapter.ContestWinersAdapter;
import com.telsatra.model.ContestWinnerModel;
import com.telsatra.parser.ContestWinnerParser;
import com.telsatra.utils.Constants;
import com.astuetz.PagerSlidingTabStrip;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class RecipeContestWinnerActivity extends BaseActivity implements
    View.OnClickListener, VolleyRequest.ResponseListener {

  Toolbar toolbar;
  ImageView ivBack;
  CustomTextView tvTitle;

  ViewPager pager;
  PagerSlidingTabStrip tabs;
  ContestWinersAdapter adapter;

  int START = 0;
  int LIMIT = 100;

  VolleyRequest.ResponseListener responseListener;
  /**
   * Stays "" when the extra is missing, and that empty id is still sent with the request.
   */
  String contestID = "";

  ContestWinnerModel model;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    setContentView(R.layout.activity_recipe_contest_winner);

    // The activity handles its own request callbacks; this field is what gets passed to
    // VolleyRequest.
    responseListener = this;

    if (getIntent().getExtras() != null
        && getIntent().getStringExtra("contest_id") != null) {
      contestID = getIntent().getStringExtra("contest_id");
    }
    setUpToolbar();
    initialize();
  }

  @Override protected void onPause() {
    super.onPause();
    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
  }

  private void initialize() {
    ivBack = (ImageView) findViewById(R.id.ivBack);
    pager = (ViewPager) findViewById(R.id.pager);
    // The winner request is sent as soon as the page is built; the pager remains empty until it
    // succeeds.
    getContestList();
  }

  private void setUpToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
    tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
    tvTitle.setVisibility(View.VISIBLE);
    tvTitle.setText(getString(R.string.contest_winners));

    ivBack.setOnClickListener(this);
  }

  private void getContestList() {
    String url = Constants.BASE_URL + "contest/contestwinner";
    Map<String, String> params = new HashMap<String, String>();
    Map<String, String> headers = new HashMap<String, String>();
    params.put("contestid", contestID);
    params.put("userid",
        String.valueOf(RecipesApp.getInstance().getUserId()));
    // Sent alongside the plain user id, holding the user id passed through Constants.encode.
    params.put("encrypted_data",
        Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

    // The last argument tags the request and is handed back as the key in requestCompleted.
    VolleyRequest.postRequest(this, url, params, headers, responseListener,
        "api_get_contest_winner_list");
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ivBack:
        onBackPressed();
        break;
    }
  }

  @Override public void requestStarted() {
    showProgressDialog();
  }

  @Override public void requestCompleted(String response, String key)
      throws XmlPullParserException {
    try {
      // optInt yields 0 when "code" is absent, so only an explicit 200 goes on; any other code or
      // a null response leaves the pager empty.
      if (response != null && new JSONObject(response).optInt("code") == 200) {
        ContestWinnerParser parser = new ContestWinnerParser(response);
        model = parser.parseData();

        if (model != null) {
          adapter = new ContestWinersAdapter(getSupportFragmentManager(), this, model);
          pager.setAdapter(adapter);
          tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
          tabs.setShouldExpand(true);
          tabs.setAllCaps(false);
          tabs.setTextSize((int) getResources().getDimension(R.dimen._10sdp));
          tabs.setIndicatorColorResource(R.drawable.tab_indicator_home);
          tabs.setUnderlineColor(getResources().getColor(android.R.color.transparent));
          // The strip is attached after the pager has its adapter, since it takes its tabs from
          // that adapter.
          tabs.setViewPager(pager);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Runs after both success and a caught JSONException, so the dialog never stays open on bad
    // JSON.
    hideProgressDialog();
  }

  /**
   * Errors only close the dialog; nothing is retried or shown to the user.
   */
  @Override public void requestEndedWithError(String error, int eventType) {
    hideProgressDialog();
  }
}
