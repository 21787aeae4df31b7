/*
 * Lists a user's followers, or the users they follow when following is true, using the followers
 * or followings endpoint with 10 rows per page. onCreate reads the entry extras, prepares the list
 * and toolbar, then requests the first page. requestCompleted builds FollowerListAdapter on the
 * first page and attaches a load-more listener. Later pages replace the adapter's null footer with
 * new rows, and errors remove that footer. START, isLoadMore and isLast carry paging state between
 * the listener and the response handlers.
 */
package com.telsatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.adapter.FollowerListAdapter;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.UserModel;
import com.telsatra.parser.UserDataParser;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class FollowersFromProfile extends BaseActivity implements View.OnClickListener,
    VolleyRequest.ResponseListener {
  Toolbar toolbar;
  ImageView ivBack;
  CustomTextView tvToolbarTitle, tvSkip;
  ImageView rightIcon;
  RecyclerView rvUsers;
  FollowerListAdapter adapter;
  List<UserModel> dataSet;
  UserModel model;
  VolleyRequest.ResponseListener responseListener;
  /**
   * Counts arrive as strings from the extras and default to "0"; followerCount is parsed when the
   * adapter is built.
   */
  String count = "0", touserId, followerCount = "0";
  String from = "";
  /**
   * Parsed from count only for non-notification entries; otherwise it stays 0.
   */
  int getFollowingCount;
  int START = 0;
  /**
   * Page size; each load-more moves START forward by 10, so requests ask for 0, 10, 20 and so on.
   */
  int LIMIT = 10;
  boolean isLoadMore = false;
  String isLast = "";
  // FollowingFromProfile shows the people the user follows instead.
  protected boolean following;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    setContentView(R.layout.acitvity_followers_followings);
    responseListener = this;
    if (getIntent().getExtras() != null) {
      if (getIntent().getStringExtra(Constants.FROM_SCREEN) != null) {
        from = getIntent().getStringExtra(Constants.FROM_SCREEN);
      }

      // Notification entries ("followyou", or "followyouaccepted" in following mode) supply only
      // touserid; other entries must also supply a numeric "sendFollowingCount" for parseInt.
      if (from.equals(following ? "followyouaccepted" : "followyou")) {
        touserId = getIntent().getStringExtra("touserid");
      } else {
        count = getIntent().getStringExtra("sendFollowingCount");
        touserId = getIntent().getStringExtra("touserid");
        // followerCount is taken only in followers mode; in following mode it stays "0".
        if (!following) followerCount = getIntent().getStringExtra("followerCount");
        getFollowingCount = Integer.parseInt(count);
      }
    }
    initialize();
    setUpToolbar();
    getUSersList();
  }

  @Override protected void onPause() {
    super.onPause();
    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
  }

  private void initialize() {
    rvUsers = (RecyclerView) findViewById(R.id.rvUsersList);
    rvUsers.setLayoutManager(
        new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
  }

  public void setUpToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    tvToolbarTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
    tvToolbarTitle.setText(following ? "Following" : "Followers");
    ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
    ivBack.setOnClickListener(this);
  }

  private void getUSersList() {
    // The endpoint follows the mode, and START and LIMIT are read from the fields at call time.
    String url = Constants.BASE_URL + (following ? "user/followings" : "user/followers");
    Map<String, String> params = new HashMap<>();
    Map<String, String> headers = new HashMap<>();
    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
    params.put("touserid", touserId);
    params.put("start", String.valueOf(START));
    params.put("limit", String.valueOf(LIMIT));
    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
    VolleyRequest.postRequest(this, url, params, headers, responseListener,
        "api_users_Executinglist");
  }

  @Override public void onClick(View view) {
    // From a notification entry this opens MainActivity and finishes; onBackPressed still runs
    // afterwards either way.
    if (from.equals(following ? "followyouaccepted" : "followyou")) {
      Intent intent = new Intent(this, MainActivity.class);
      startActivity(intent);
      finish();
    }
    onBackPressed();
  }

  @Override public void requestStarted() {
    // Only the first page shows the progress dialog, since later pages show the list footer
    // instead.
    if (!isLoadMore)
      showProgressDialog();
  }

  @Override public void requestCompleted(String response, String key) throws XmlPullParserException {
    if (key.equals("api_users_Executinglist") && response != null) {
      JSONObject jResponse = null;
      try {
        jResponse = new JSONObject(response);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // isLast changes only on a JSON body with code 200; otherwise the previous value stays.
      if (jResponse != null && jResponse.optInt("code") == 200) {
        isLast = jResponse.optString("islast");
      }
      if (isLoadMore) {

        UserDataParser parser = new UserDataParser(response);
        try {
          // The last element is the null footer added by onLoadMore, so it is removed before the
          // new rows are appended.
          dataSet.remove(dataSet.size() - 1);
          adapter.notifyItemRemoved(dataSet.size());
          adapter.notifyDataSetChanged();
          dataSet.addAll(following ? parser.parseDataFollowings() : parser.parseData());
          adapter.notifyItemInserted(dataSet.size());
          adapter.setLoaded();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        // First page: dataSet is replaced by the parser's list, and the adapter receives the
        // counts as ints, which requires followerCount to be numeric.
        dataSet = new ArrayList<>();
        UserDataParser parser = new UserDataParser(response);
        try {
          dataSet = following ? parser.parseDataFollowings() : parser.parseData();

          adapter = new FollowerListAdapter(FollowersFromProfile.this, dataSet,
              getFollowingCount, Integer.parseInt(followerCount), touserId, from, rvUsers);
          rvUsers.setAdapter(adapter);
        } catch (JSONException e) {
          // On a parse failure the dialog is hidden and the load-more listener is never attached,
          // so no paging happens.
          e.printStackTrace();
          hideProgressDialog();
          return;
        }

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
          @Override public void onLoadMore() {
            // a null item shows the loading footer
            dataSet.add(null);
            adapter.notifyItemInserted(dataSet.size() - 1);
            // At the last page the footer is removed at once and the listener is detached, so
            // scrolling sends no more requests.
            if (isLast.equals("y")) {
              dataSet.remove(dataSet.size() - 1);
              adapter.setLoaded();
              adapter.notifyDataSetChanged();
              adapter.setOnLoadMoreListener(null);
            } else {
              // After the first page START goes from 0 to 10, so the next call fetches rows 10 to
              // 19.
              START = START + LIMIT;
              isLoadMore = true;
              getUSersList();
            }
          }
        });
      }
    }

    hideProgressDialog();
  }

  @Override public void requestEndedWithError(String message, int code) {
    hideProgressDialog();
    if (isLoadMore) {
      // A failed later page removes its footer before the error message is shown.
      dataSet.remove(dataSet.size() - 1);
      adapter.notifyItemRemoved(dataSet.size());
      adapter.notifyDataSetChanged();
    }
    showSnackBar(rvUsers, message);
  }
}
