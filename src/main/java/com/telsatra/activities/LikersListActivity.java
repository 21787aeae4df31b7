/*
 * Likers list. onCreate reads the recipe id, sets up the list and toolbar, and asks for the first
 * page at start 0. LikersParser parses the rows of each reply; they are appended to dataSet and
 * the adapter is refreshed. The reply's "islast" value and the isLoading flag together decide when
 * the scroll listener advances START by LIMIT and asks again. The adapter reads dataSet directly,
 * and a tapped row hands its user id to RecipesApp before ProfileActivity opens.
 */
package com.telsatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.model.LikersModel;
import com.telsatra.parser.LikersParser;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The people who liked a recipe (extra Constants.RECIPE_ID), paged with start/limit as the list
 * scrolls to its end. A row opens that person's profile.
 */
public class LikersListActivity extends BaseActivity implements View.OnClickListener,
    VolleyRequest.ResponseListener {
  Toolbar toolbar;
  ImageView ivBack;
  CustomTextView tvToolbarTitle;
  RecyclerView rvUsers;
  LinearLayoutManager layoutManager;
  LikersAdapter adapter;
  /**
   * Shared by the activity and LikersAdapter; pages are only ever appended to it.
   */
  ArrayList<LikersModel> dataSet = new ArrayList<>();
  VolleyRequest.ResponseListener responseListener;
  String recipeId;
  /**
   * Offset of the page being asked for; it grows by LIMIT for each page: 0, 20, 40.
   */
  int START = 0;
  int LIMIT = 20;
  /**
   * Empty until a 200 reply arrives, so no scroll can ask for a page before the first page has
   * loaded; only the value "n" allows another page.
   */
  String isLast = "";
  /**
   * True while a request is in flight, so the many onScrolled calls near the end of the list ask
   * for one page only.
   */
  boolean isLoading = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    setContentView(R.layout.acitvity_followers_followings);
    responseListener = this;
    // Read once; every page asks for the same recipe.
    recipeId = getIntent().getStringExtra(Constants.RECIPE_ID);
    initialize();
    setUpToolbar();
    getLikersList();
  }

  @Override protected void onPause() {
    super.onPause();
    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
  }

  private void initialize() {
    rvUsers = (RecyclerView) findViewById(R.id.rvUsersList);
    layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
    rvUsers.setLayoutManager(layoutManager);
    adapter = new LikersAdapter();
    rvUsers.setAdapter(adapter);
    rvUsers.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The next page is asked for once the last row shows and the server said there is more.
        if (!isLoading && isLast.equals("n")
            && layoutManager.findLastVisibleItemPosition() == dataSet.size() - 1) {
          // Example: with 20 rows and islast "n", the last visible position 19 equals size - 1, so
          // START becomes 20 and the next request asks for rows 20 to 39.
          START = START + LIMIT;
          getLikersList();
        }
      }
    });
  }

  public void setUpToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    tvToolbarTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
    tvToolbarTitle.setText(getString(R.string.likes_title));
    ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
    ivBack.setOnClickListener(this);
  }

  private void getLikersList() {
    // Set before the request is queued, so a scroll during the call cannot start a second request.
    isLoading = true;
    String url = Constants.BASE_URL + "recipe/likers";
    Map<String, String> params = new HashMap<>();
    Map<String, String> headers = new HashMap<>();
    params.put("recipe_id", recipeId);
    // Called from a com.telsatra class, so this is the app's signed-in id, 0 when signed out.
    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
    params.put("start", String.valueOf(START));
    params.put("limit", String.valueOf(LIMIT));
    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
    VolleyRequest.postRequest(this, url, params, headers, responseListener, "api_likers_list");
  }

  @Override public void onClick(View view) {
    // Only the back icon has this listener.
    onBackPressed();
  }

  @Override public void requestStarted() {
    // Only the first page blocks with the dialog; later pages load while the list stays usable.
    if (START == 0)
      showProgressDialog();
  }

  @Override public void requestCompleted(String response, String key) throws XmlPullParserException {
    hideProgressDialog();
    // Cleared before parsing, so scrolling can ask again even if the reply fails to parse.
    isLoading = false;
    try {
      JSONObject jResponse = new JSONObject(response);
      if (jResponse.optInt("code") == 200) {
        // Only a 200 reply updates islast; any other reply leaves the earlier value in place.
        isLast = jResponse.optString("islast");
      }
      // Rows are appended after the rows already shown, in the order LikersParser returns them.
      dataSet.addAll(new LikersParser(response).parseData());
      adapter.notifyDataSetChanged();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override public void requestEndedWithError(String message, int code) {
    hideProgressDialog();
    // Cleared so that a later scroll can ask again.
    isLoading = false;
    showSnackBar(rvUsers, message);
  }

  /**
   * Binds dataSet rows to row_likers views. notifyDataSetChanged after each page rebinds every
   * row, not just the new ones.
   */
  class LikersAdapter extends RecyclerView.Adapter<LikersAdapter.ViewHolder> {

    class ViewHolder extends RecyclerView.ViewHolder {
      LinearLayout llUserInfo;
      CircleImageView ivUser;
      CustomTextView tvName, tvNickname;

      ViewHolder(View itemView) {
        super(itemView);
        llUserInfo = (LinearLayout) itemView.findViewById(R.id.llUserInfo);
        ivUser = (CircleImageView) itemView.findViewById(R.id.profile_image);
        tvName = (CustomTextView) itemView.findViewById(R.id.tvName);
        tvNickname = (CustomTextView) itemView.findViewById(R.id.tvNickname);
      }
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ViewHolder(LayoutInflater.from(LikersListActivity.this)
          .inflate(R.layout.row_likers, parent, false));
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {
      final LikersModel model = dataSet.get(position);
      // An empty full name falls back to the username: a full name of "" with username "chef1"
      // shows chef1.
      holder.tvName.setText(model.getFullname().isEmpty() ? model.getUsername() : model.getFullname());
      holder.tvNickname.setText(Html.fromHtml("<font color=#272E40>@</font> <font color=#D72453>" + model.getUsername() + "</font>"));
      // An empty image URL shows the grey placeholder. Setting it in the else branch also replaces
      // any picture left from a recycled row.
      if (!model.getImage().isEmpty()) {
        Glide.with(LikersListActivity.this).load(model.getImage()).into(holder.ivUser);
      } else {
        holder.ivUser.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_in_grey_circle_bg));
      }
      holder.llUserInfo.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // The user to open is passed through RecipesApp rather than as an Intent extra.
          RecipesApp.getInstance().setOtherUserId(model.getId());
          startActivity(new Intent(LikersListActivity.this, ProfileActivity.class));
        }
      });
    }

    @Override public int getItemCount() {
      // The count always follows dataSet, so appended pages appear after notifyDataSetChanged.
      return dataSet.size();
    }
  }
}
