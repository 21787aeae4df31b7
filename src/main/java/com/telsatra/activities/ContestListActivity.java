/*
 * Shows a paged list of recipe contests fetched by POST from the contest/list endpoint. onCreate
 * reads an optional FROM_SCREEN extra, and initialize prepares the RecyclerView and sends the
 * first request. The response listener builds the adapter for the first page; on later pages it
 * swaps the loading footer for the new rows. The paging fields START, LIMIT, isLoadMore and isLast
 * are shared by the request's getParams, the response handlers and the load-more listener. Back
 * goes to MainActivity when the screen was opened with a FROM_SCREEN value.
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.adapter.ContestListAdapter;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.ContestModel;
import com.telsatra.parser.ContestParser;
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

public class ContestListActivity extends BaseActivity implements View.OnClickListener,
    VolleyRequest.ResponseListener {
  RecyclerView rvContest;
  Toolbar toolbar;
  ImageView ivBack;
  CustomTextView tvTitle,tvNoContest;
  ContestListAdapter adapter;
  ArrayList<ContestModel> dataSet;
  VolleyRequest.ResponseListener responseListener;
  /**
   * Offset sent as "start"; each load-more adds LIMIT, so successive pages ask for 0, 20, 40 and
   * so on.
   */
  int START = 0;
  int LIMIT = 20;
  /**
   * Chooses which branch the response and error handlers take, and keeps the progress dialog
   * hidden for later pages.
   */
  boolean isLoadMore = false;
  /**
   * Holds the "islast" value from the latest response with code 200; "y" makes the next load-more
   * stop paging instead of requesting.
   */
  String isLast = "";
  /**
   * Stays empty unless the intent carries FROM_SCREEN; any non-empty value changes what back does.
   */
  String from = "";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    setContentView(R.layout.activity_contest_list);

    if (getIntent().getExtras() != null) {
      if (getIntent().getStringExtra(Constants.FROM_SCREEN) != null) {
        from = getIntent().getStringExtra(Constants.FROM_SCREEN);
      }
    }


    // Listener handed to VolleyRequest.postRequest in getContestList; results arrive in
    // requestCompleted.
    responseListener = this;

    dataSet = new ArrayList<>();

    initialize();
    setUpToolbar();
  }

  private void setUpToolbar(){
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle("");
    ivBack = (ImageView)toolbar.findViewById(R.id.ivBack);
    tvTitle = (CustomTextView)toolbar.findViewById(R.id.tvTitle);
    tvTitle.setText("Recipe Contest");
    tvTitle.setVisibility(View.VISIBLE);
    ivBack.setOnClickListener(this);
  }

  private void initialize(){
    rvContest = (RecyclerView)findViewById(R.id.rvContests);
    rvContest.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
    tvNoContest = (CustomTextView)findViewById(R.id.tvNoContest);

        getContestListNew();
  }

  /**
   * Sends one page request; getParams reads START and LIMIT when Volley builds the body, so the
   * load-more listener updates START before calling this again.
   */
  private void getContestListNew(){
    if(!isLoadMore)
      showProgressDialog();
    String url = Constants.BASE_URL + "contest/list";
    VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST,
        url,
        new Response.Listener<String>() {
      @Override public void onResponse(String response) {
        JSONObject jResponse = null;
        try {
          jResponse = new JSONObject(response);
        } catch (JSONException e) {
          // A non-JSON body is only logged, and isLast keeps its previous value.
          e.printStackTrace();
        }
        if (jResponse != null && jResponse.optInt("code") == 200) {
          isLast = jResponse.optString("islast");
        }
        if (!isLoadMore) {
          if (response != null) {
            // First-page path: dataSet is still empty here, so it ends up holding exactly the
            // parsed first page.
            ContestParser parser = new ContestParser(response);

            try {
              dataSet.addAll(parser.parseData());

              // An empty first page shows tvNoContest and hides the list; no load-more listener is
              // attached, so paging never starts.
              if (dataSet.size() > 0) {
                adapter =
                    new ContestListAdapter(ContestListActivity.this, dataSet, rvContest);
                rvContest.setAdapter(adapter);
                adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                  @Override public void onLoadMore() {
                    // a null item shows the loading footer
                    dataSet.add(null);
                    adapter.notifyItemInserted(dataSet.size() - 1);
                    // Already at the last page: drop the footer at once and detach the listener so
                    // later scrolls send no more requests.
                    if (isLast.equals("y")) {
                      dataSet.remove(dataSet.size() - 1);
                      adapter.setLoaded();
                      adapter.notifyDataSetChanged();
                      adapter.setOnLoadMoreListener(null);
                    } else {
                      // After the first page, START goes from 0 to 20 and the next request fetches
                      // rows 20 to 39.
                      START = START + LIMIT;
                      isLoadMore = true;
                      getContestListNew();
                    }
                  }
                });
              }else{
                tvNoContest.setVisibility(View.VISIBLE);
                rvContest.setVisibility(View.GONE);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        } else {

          // Later-page path: the last element is the null footer from onLoadMore, so it is removed
          // before the new rows are appended.
          ContestParser parser = new ContestParser(response);
          try {
            dataSet.remove(dataSet.size() - 1);
            // After removal, dataSet.size() equals the index the footer occupied.
            adapter.notifyItemRemoved(dataSet.size());
            adapter.notifyDataSetChanged();
            dataSet.addAll(parser.parseData());
            adapter.notifyItemInserted(dataSet.size());
            adapter.setLoaded();
          } catch (JSONException e) {
            e.printStackTrace();
          }

        }
        hideProgressDialog();
      }
    }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        hideProgressDialog();
        // A failed later page removes the footer so the list does not keep a loading row.
        if (isLoadMore) {
          dataSet.remove(dataSet.size() - 1);
          adapter.notifyItemRemoved(dataSet.size());
          adapter.notifyDataSetChanged();
        }

        // With nothing loaded, the empty view replaces the list.
        if (dataSet.size() <= 0) {
          tvNoContest.setVisibility(View.VISIBLE);
          rvContest.setVisibility(View.GONE);
        }
      }
    }) {
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
             Map<String, String> params = new HashMap<String, String>();
            params.put("start",String.valueOf(START));
            params.put("limit",String.valueOf(LIMIT));
            // The user id and its Constants.encode form are both sent, read from RecipesApp on
            // each call.
            params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
            params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

            return params;
        }
    };
    VolleySetup.getRequestQueue().add(mRequest);
  }

  /**
   * Sends the same parameters through the VolleyRequest helper under the key
   * "api_get_contest_list", handled by requestCompleted.
   */
  private void getContestList(){
    String url = Constants.BASE_URL + "contest/list";
    Map<String,String> params = new HashMap<>();
    Map<String,String> headers = new HashMap<>();

    params.put("start",String.valueOf(START));
    params.put("limit",String.valueOf(LIMIT));
    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

    VolleyRequest.postRequest(this,url,params,headers,responseListener,"api_get_contest_list");
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ivBack:
        onBackPressed();
        break;
      default:
        break;
    }
  }

  @Override protected void onPause() {
    super.onPause();
    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
  }

  @Override public void requestStarted() {
    showProgressDialog();
  }

  /**
   * Handles only the "api_get_contest_list" key; the adapter built here gets no load-more
   * listener, so this path shows a single page.
   */
  @Override public void requestCompleted(String response, String key) throws XmlPullParserException {
    if(key.equals("api_get_contest_list")) {
      if (response != null) {
        ContestParser parser = new ContestParser(response);
        try {
          dataSet.addAll(parser.parseData());

          if(dataSet.size()>0){
            adapter = new ContestListAdapter(ContestListActivity.this, dataSet,rvContest);
            rvContest.setAdapter(adapter);
          }else{
            tvNoContest.setVisibility(View.VISIBLE);
            rvContest.setVisibility(View.GONE);
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    hideProgressDialog();
  }

  @Override public void requestEndedWithError(String message, int code) {
    hideProgressDialog();
  }

  /**
   * When opened with a FROM_SCREEN value, starts MainActivity instead of the default back; this
   * activity is not finished here.
   */
  @Override public void onBackPressed() {
    if(!from.isEmpty()) {
      Intent intent = new Intent(this, MainActivity.class);
      startActivity(intent);
    }else {
      super.onBackPressed();
    }
  }
}
