/*
 * Binds a paged list of recipe entries to a RecyclerView, drawing a null list entry as a spinner
 * row and every other entry as a recipe card. Each card's buttons send POST requests through the
 * shared Volley queue to favorite, like, repost or report a recipe, or open the comment, likers,
 * detail, profile and share screens. The favorite and like buttons change the card before the
 * server answers and redraw it from the model if the request fails. Local broadcasts from other
 * screens carry an "index" into the list and patch counts or flags on that entry before redrawing
 * its row. A scroll listener fires the load-more callback when the last row becomes visible and
 * then stays silent until setLoaded is called.
 */
package com.telsatra.adapter;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.CommentActivity;
import com.telsatra.activities.LikersListActivity;
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.fragments.ProfileFragment;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.RecipesModel;
import com.telsatra.utils.Constants;
import com.telsatra.utils.Utils;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.widgets.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's list object rather than a copy, so changes the callbacks and receivers make
 * to its entries are also seen by the caller, and rows the caller adds only appear after it calls
 * a notify method.
 */
public class RecipesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type returned for non-null entries, which are drawn as recipe cards.
     */
    private final int VIEW_ITEM = 1;
    /**
     * View type returned for null entries, which are drawn as an indeterminate progress row at the
     * end of a page.
     */
    private final int VIEW_PROG = 0;

    /**
     * Shared with the caller; a null element marks the loading row, and every other element is a
     * recipe that the listeners and receivers below change in place.
     */
    private List<RecipesModel> dataSet;
    private Context context;
    /**
     * Only set when the constructor gets a non-null context, so onCreateViewHolder needs that
     * context to have been supplied.
     */
    LayoutInflater inflater;

    /**
     * Called from the scroll listener when the last row is reached; it may stay null, in which
     * case scrolling only sets the loading flag.
     */
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Stops the scroll listener from calling onLoadMore again while a page is still being fetched;
     * it goes back to false only through setLoaded.
     */
    private boolean loading;
    /**
     * Overwritten on every scroll event by the listener set up in the constructor; nothing else
     * reads them.
     */
    private int lastVisibleItem, totalItemCount;

    private MainActivity mainActivity;
    /**
     * One field shared by all rows, so the spam handler always dismisses whichever popup was
     * opened last.
     */
    PopupWindow popupWindow;
    RecyclerView rvRecipes;
    /**
     * Screen tag handed on as the FROM_SCREEN extra when the comment-count area or the recipe
     * details are opened.
     */
    String from;
    /**
     * One non-cancelable dialog shared by the repost and report requests, shown before each
     * request and hidden in both the success and error callbacks.
     */
    ProgressDialog progressDialog;

    /**
     * Builds the dialog and inflater, registers six local broadcast receivers and attaches the
     * load-more scroll listener; every receiver stays registered until release is called with the
     * same context.
     */
    public RecipesAdapter(MainActivity mainActivity, Context context, List<RecipesModel> dataSet, RecyclerView rvRecipes, String from) {
        this.context = context;
        this.mainActivity = mainActivity;
        if (context != null) {
            // Views are inflated through the application context, while the dialog needs the
            // context passed in, because a dialog needs a window token.
            inflater = LayoutInflater.from(context.getApplicationContext());
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
        }
        this.dataSet = dataSet;
        this.rvRecipes = rvRecipes;
        this.from = from;

        // Each action name here must match the action that other screens broadcast; the receivers
        // found the row to update through the intent's "index" extra.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastComment, new IntentFilter("comment"));
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastLike, new IntentFilter("like"));
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastFavorite, new IntentFilter("favorite"));
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastRemoveComment, new IntentFilter("local_broadcast_remove_comment"));
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastRepostHome, new IntentFilter("repost_home"));
        LocalBroadcastManager.getInstance(context).registerReceiver(broadCastRepostMoment, new IntentFilter("repost_moment"));

        // Load-more is only wired up for a LinearLayoutManager, since findLastVisibleItemPosition
        // exists only there; with any other layout manager onLoadMore is never called.
        if (rvRecipes.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvRecipes.getLayoutManager();

            rvRecipes.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Both values are read again on each scroll, so rows added since the last
                    // event are counted.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // Fires once the last visible position reaches the end: with 20 items and the
                    // last visible index at 19, 20 <= 19 + 1 holds and the next page is asked for.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + 1)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so load-more stays off until
                        // the owner calls setLoaded.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Chooses the layout by the view type from getItemViewType: a recipe card for VIEW_ITEM and a
     * progress row for anything else.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = inflater.inflate(R.layout.row_single_recipe, parent, false);
            vh = new ViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    /**
     * Each bind replaces every click listener on the card; each listener keeps the position it was
     * bound with and reads dataSet at that index when clicked.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof ViewHolder) {

            // A recipe flagged "y" as a repost shows a banner with the reposting user's name; any
            // other value hides the banner so a reused card does not keep it.
            if (dataSet.get(position).getIsReposted().equals("y")) {
                ((ViewHolder) viewHolder).rlRepostUserName.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).tvRepostUserName.setText(dataSet.get(position).getRepostUserName());
            } else {
                ((ViewHolder) viewHolder).rlRepostUserName.setVisibility(View.GONE);
            }

            ((ViewHolder) viewHolder).ibAddToFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When offline only a toast is shown, and neither the icon nor the model
                    // changes.
                    if (Utils.isConnectedToInternet(context)) {

                        final boolean added;

                        // The target state comes from the model before the request is sent: "n"
                        // means this click adds a favorite, anything else means it removes one.
                        if (dataSet.get(position).getIsFavorite().equals("n")) {
                            added = true;
                        } else {
                            added = false;
                        }

                        // The flip animation swaps the heart icon only in onAnimationEnd, so the
                        // new icon appears once the 500 ms flip is done, while the request is
                        // already on its way.
                        ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.flip);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (added) {
                                    ((ViewHolder) viewHolder).ibAddToFavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_filled_heart_white_in_pink_circle));
                                } else {
                                    ((ViewHolder) viewHolder).ibAddToFavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_empty_heart_white_in_pink_circle));
                                }
                            }
                        });
                        anim.setTarget(((ViewHolder) viewHolder).ibAddToFavorite);
                        anim.setDuration(500);
                        anim.start();

                        // Sent to the same endpoint whether the recipe is being added or removed;
                        // the server decides which one happens.
                        String url = Constants.BASE_URL + "recipe/favouriterecipe";

                        RequestQueue queue = VolleySetup.getRequestQueue();

                        final StringRequest sr = new StringRequest(Request.Method.POST,
                                url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The reply's message field decides the new state: any
                                    // non-empty text sets the entry to "y", while an empty or
                                    // missing one sets it to "n", since optString returns an empty
                                    // string for a missing key.
                                    JSONObject obj = new JSONObject(response);
                                    String message = obj.optString("message");

                                    if (!message.isEmpty()) { // Added to favorite.
                                        dataSet.get(position).setIsFavorite("y");
                                    } else { // Removed from favorite.
                                        dataSet.get(position).setIsFavorite("n");
                                    }

                                } catch (JSONException e) {
                                    // A reply that is not JSON leaves the model at its old value,
                                    // even though the icon already shows the new state.
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The model has not changed yet, because only onResponse writes
                                // it, so the icon is redrawn from the state before the click.
                                if (dataSet.get(position).getIsFavorite().equals("y")) {
                                    ((ViewHolder) viewHolder).ibAddToFavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_filled_heart_white_in_pink_circle));
                                } else {
                                    ((ViewHolder) viewHolder).ibAddToFavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_empty_heart_white_in_pink_circle));
                                }
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                // Each request in this adapter sends the same three fields: the
                                // signed-in user id from the app singleton, this entry's recipe
                                // id, and the user id passed through Constants.encode.
                                params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                                params.put("recipeid", dataSet.get(position).getId());
                                params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                                return params;
                            }

                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                // No extra headers are added; the override only returns an empty
                                // map.
                                Map<String, String> headers = new HashMap<>();
                                return headers;
                            }

                            @Override
                            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                // Passes the response straight to StringRequest's parsing, so the
                                // body reaches onResponse as a string.
                                return super.parseNetworkResponse(response);
                            }
                        };

                        // A 60 second timeout with zero retries, so each request is sent once;
                        // with no retries the 1.0 backoff multiplier never comes into play.
                        sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));

                        queue.add(sr);

                    } else {
                        Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((ViewHolder) viewHolder).llLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Utils.isConnectedToInternet(context)) {

                        // The like button is redrawn before the request: an entry at "n" switches
                        // to the Dislike label and icon, and anything else switches back to Like.
                        if (dataSet.get(position).getIsLike().equals("n")) {
                            ((ViewHolder) viewHolder).ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumb_down));
                            ((ViewHolder) viewHolder).tvLike.setText("Dislike");
                            ((ViewHolder) viewHolder).tvLike.setTextColor(context.getResources().getColor(R.color.color_text_pink));
                        } else {
                            ((ViewHolder) viewHolder).ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumb_up_grey));
                            ((ViewHolder) viewHolder).tvLike.setText("Like");
                            ((ViewHolder) viewHolder).tvLike.setTextColor(context.getResources().getColor(R.color.color_text_hint));
                        }

                        // One endpoint handles both like and unlike; the server's reply tells
                        // which happened.
                        String url = Constants.BASE_URL + "recipe/likerecipe";

                        RequestQueue queue = VolleySetup.getRequestQueue();

                        final StringRequest sr = new StringRequest(Request.Method.POST,
                                url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    String message = obj.optString("message");

                                    // The count is parsed from its stored string before branching:
                                    // with "12", a non-empty message stores "13" and an empty one
                                    // stores "11".
                                    int like_count = Integer.parseInt(dataSet.get(position).getLikeCount());

                                    // The count text is set on the holder captured at bind time
                                    // instead of through notifyItemChanged.
                                    if (!message.isEmpty()) { // Like the recipe.
                                        dataSet.get(position).setIsLike("y");

                                        dataSet.get(position).setLikeCount(String.valueOf(like_count + 1));
                                        ((ViewHolder) viewHolder).tvLikeCount.setText(dataSet.get(position).getLikeCount());
                                    } else { // Dislike the recipe.
                                        dataSet.get(position).setIsLike("n");

                                        dataSet.get(position).setLikeCount(String.valueOf(like_count - 1));
                                        ((ViewHolder) viewHolder).tvLikeCount.setText(dataSet.get(position).getLikeCount());
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the label and icon are redrawn from the model, which
                                // still holds the state before the click, undoing the early
                                // change.
                                if (dataSet.get(position).getIsLike().equals("y")) {
                                    ((ViewHolder) viewHolder).ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumb_down));
                                    ((ViewHolder) viewHolder).tvLike.setText("Dislike");
                                    ((ViewHolder) viewHolder).tvLike.setTextColor(context.getResources().getColor(R.color.color_text_pink));
                                } else {
                                    ((ViewHolder) viewHolder).ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumb_up_grey));
                                    ((ViewHolder) viewHolder).tvLike.setText("Like");
                                    ((ViewHolder) viewHolder).tvLike.setTextColor(context.getResources().getColor(R.color.color_text_hint));
                                }
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                // Same three fields as the favorite request, so the server can
                                // tell which user is liking which recipe.
                                params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                                params.put("recipeid", dataSet.get(position).getId());
                                params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                                return params;
                            }

                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> headers = new HashMap<>();
                                return headers;
                            }

                            @Override
                            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                return super.parseNetworkResponse(response);
                            }
                        };

                        // Same single-attempt, 60 second policy as the favorite request.
                        sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));

                        queue.add(sr);

                    } else {
                        Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((ViewHolder) viewHolder).llRepost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isConnectedToInternet(context)) {
                        // The non-cancelable dialog blocks further taps until one of the callbacks
                        // below hides it.
                        progressDialog.setMessage("Reposting recipe..");
                        progressDialog.show();
                        // Reposting has no early UI change; the count changes only after the
                        // server answers.
                        String url = Constants.BASE_URL + "recipe/repostrecipe";

                        RequestQueue queue = VolleySetup.getRequestQueue();

                        final StringRequest sr = new StringRequest(Request.Method.POST,
                                url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    String message = obj.optString("message");
                                    // Whatever message the server sends is shown as-is, then the
                                    // dialog is hidden.
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    if (progressDialog.isShowing()) {
                                        progressDialog.hide();
                                    }
                                    // The local repost count goes up by one, for example "4" to
                                    // "5", and notifyItemChanged rebinds the row so the new count
                                    // is shown.
                                    int repostCount = Integer.parseInt(dataSet.get(position).getRepostCount());
                                    dataSet.get(position).setRepostCount(String.valueOf(repostCount + 1));
                                    notifyItemChanged(position);
                                } catch (JSONException e) {
                                    // A reply that is not JSON skips both the count update and
                                    // hiding the dialog, since the hide comes after the parse.
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a network or server error the count stays the same; the
                                // dialog is closed and a fixed retry message is shown.
                                if (progressDialog.isShowing()) {
                                    progressDialog.hide();
                                }
                                Toast.makeText(context, "Unable to repost please try again later.", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                // Same three fields as the other requests, naming the reposting
                                // user and the recipe.
                                params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                                params.put("recipeid", dataSet.get(position).getId());
                                params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                                return params;
                            }

                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> headers = new HashMap<>();
                                return headers;
                            }

                            @Override
                            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                return super.parseNetworkResponse(response);
                            }
                        };
                        // Sent once with a 60 second timeout, like the other requests.
                        sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));

                        queue.add(sr);
                    } else {
                        Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((ViewHolder) viewHolder).ivUserImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The author's id is stored in the app singleton before a ProfileFragment is
                    // pushed onto the current tab, so that id is set before the fragment is
                    // created.
                    RecipesApp.getInstance().setOtherUserId(dataSet.get(position).getUserId());
                    mainActivity.pushFragments(mainActivity.mCurrentTab, ProfileFragment.newInstance(Constants.TAB_DISCOVER, ""), true, true);
                }
            });

            ((ViewHolder) viewHolder).llUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same navigation as the avatar tap, so the name area and the avatar both open
                    // the author's profile.
                    RecipesApp.getInstance().setOtherUserId(dataSet.get(position).getUserId());
                    mainActivity.pushFragments(mainActivity.mCurrentTab, ProfileFragment.newInstance(Constants.TAB_DISCOVER, ""), true, true);
                }
            });

            ((ViewHolder) viewHolder).llComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The "index" extra uses the same key the comment receivers below read, so a
                    // broadcast from that screen can find this row again; the screen tag here is
                    // always "recipe".
                    Intent intent = new Intent(context, CommentActivity.class);
                    intent.putExtra(Constants.RECIPE_ID, dataSet.get(position).getId());
                    intent.putExtra(Constants.FROM_SCREEN, "recipe");
                    intent.putExtra("index", position);
                    context.startActivity(intent);
                }
            });

            ((ViewHolder) viewHolder).llCommentCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same screen as the comment button, but the tag passed on is this adapter's
                    // from value instead of the fixed "recipe".
                    Intent intent = new Intent(context, CommentActivity.class);
                    intent.putExtra(Constants.RECIPE_ID, dataSet.get(position).getId());
                    intent.putExtra(Constants.FROM_SCREEN, from);
                    intent.putExtra("index", position);
                    context.startActivity(intent);
                }
            });

            ((ViewHolder) viewHolder).llLikeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Compared as a string, so only an exact "0" shows the toast; any other value
                    // opens the likers list for this recipe.
                    if (dataSet.get(position).getLikeCount().equals("0")) {
                        Toast.makeText(context, context.getString(R.string.no_one_liked_this_recipe_yet), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, LikersListActivity.class);
                        intent.putExtra(Constants.RECIPE_ID, dataSet.get(position).getId());
                        intent.putExtra(Constants.FROM_SCREEN, "recipe");
                        context.startActivity(intent);
                    }
                }
            });

            ((ViewHolder) viewHolder).ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The context is cast to Activity here to get its inflater, so the popup only
                    // works when the adapter was built with an Activity context.
                    LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
                    View popupView = layoutInflater.inflate(R.layout.layout_popup_more, null);

                    final CustomTextView tvSpam = (CustomTextView) popupView.findViewById(R.id.tvSpam);
                    final CustomTextView tvShare = (CustomTextView) popupView.findViewById(R.id.tvShare);

                    // The share item is hidden, leaving the spam report as the only visible choice
                    // in the popup.
                    tvShare.setVisibility(View.GONE);
                    popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A background is set along with setOutsideTouchable so a touch outside the
                    // popup closes it.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.showAsDropDown(((ViewHolder) viewHolder).ivMore);

                    tvSpam.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The popup is closed before the connection check, so it goes away
                            // even when the report is not sent.
                            popupWindow.dismiss();
                            if (Utils.isConnectedToInternet(context)) {
                                // The shared dialog is reused with a new message while the report
                                // is sent.
                                progressDialog.setMessage("Pelase wait");
                                progressDialog.show();
                                // Reports are sent as a POST with the same three fields as the
                                // other requests.
                                String url = Constants.BASE_URL + "recipe/reportrecipe";

                                RequestQueue queue = VolleySetup.getRequestQueue();

                                final StringRequest sr = new StringRequest(Request.Method.POST,
                                        url, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            String message = obj.optString("message");
                                            // On success only the server's message is shown; no
                                            // field of the model changes when a recipe is
                                            // reported.
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                            if (progressDialog.isShowing()) {
                                                progressDialog.hide();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // The dialog is hidden first so it never stays open after
                                        // a failed report.
                                        if (progressDialog.isShowing()) {
                                            progressDialog.hide();
                                        }

                                        // Starts empty so the toast still shows, with no text,
                                        // when there is no response body or it is not valid JSON.
                                        String strMessage = "";
                                        try {
                                            // Errors such as timeouts carry no response body.
                                            if (error.networkResponse != null) {
                                                // The error body is decoded as UTF-8 and its message
                                                // field is shown to the user.
                                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                                JSONObject jsonObject = new JSONObject(responseBody);
                                                strMessage = jsonObject.optString("message");
                                                jsonObject.optInt("code");
                                            }
                                        } catch (JSONException e) {
                                        } catch (UnsupportedEncodingException error1) {
                                        }
                                        Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<>();
                                        // Same user id, recipe id and encoded user id as the other
                                        // requests.
                                        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                                        params.put("recipeid", dataSet.get(position).getId());
                                        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                                        return params;
                                    }

                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> headers = new HashMap<>();
                                        return headers;
                                    }

                                    @Override
                                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                        return super.parseNetworkResponse(response);
                                    }
                                };

                                // The report request is also sent once, with a 60 second timeout.
                                sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));

                                queue.add(sr);

                            } else {
                                Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

            ((ViewHolder) viewHolder).ivItemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole model object goes into the intent as "model", together with the
                    // list index, so the detail screen opens without fetching the recipe again.
                    RecipesModel recipesModel = dataSet.get(position);
                    Intent intent = new Intent(context, RecipeDetailActivity.class);
                    intent.putExtra(Constants.FROM_SCREEN, from);
                    intent.putExtra("model", recipesModel);
                    intent.putExtra("index", position);
                    context.startActivity(intent);
                }
            });

            ((ViewHolder) viewHolder).llRecipeDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The details area opens the same screen with the same extras as tapping the
                    // image.
                    RecipesModel recipesModel = dataSet.get(position);
                    Intent intent = new Intent(context, RecipeDetailActivity.class);
                    intent.putExtra(Constants.FROM_SCREEN, from);
                    intent.putExtra("model", recipesModel);
                    intent.putExtra("index", position);
                    context.startActivity(intent);
                }
            });

            ((ViewHolder) viewHolder).llShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The bundled sharing icon is decoded each time and attached as the shared
                    // image; the recipe's own photo is not attached.
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.recipe_app_icon_for_sharing);
                    // Each share writes the same fixed file name, so a new share overwrites the
                    // image from the last one.
                    String path = Environment.getExternalStoragePublicDirectory(    // need to get an external storage sdk path
                            Environment.DIRECTORY_PICTURES
                    ) + "/share.jpg";

                    // Save the icon to external storage so it can be attached to the share intent.
                    File file = new File(path);
                    try {
                        OutputStream fOut = new FileOutputStream(file);
                        icon.compress(Bitmap.CompressFormat.JPEG, 100, fOut); // compress the icon to file specified above!
                        fOut.flush();
                        fOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    path = file.getPath();
                    Uri bmpUri = Uri.parse("file://" + path); // make a new Uri to file we saved above.

                    final Intent share = new Intent(Intent.ACTION_SEND);

                    share.setType("image/jpeg");

                    // The shared text is the title, a blank line, the description, a blank line
                    // and the app link string.
                    share.putExtra(Intent.EXTRA_TEXT, dataSet.get(position).getTitle() + "\n\n" + dataSet.get(position).getDescription() + "\n\n" + context.getString(R.string.app_link));
                    share.putExtra(Intent.EXTRA_STREAM, bmpUri); //put the Uri of the file. declared above.

                    // The list of apps able to handle this send intent sets the order of the
                    // choices: the dialog's item index is used as an index into this list.
                    final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(share, 0);

                    // Labels are added in the same order as the list of apps, so the item index
                    // picked in the dialog maps straight back to activities.get(item).
                    List<String> appNames = new ArrayList<String>();
                    for (ResolveInfo info : activities) {
                        appNames.add(info.loadLabel(context.getPackageManager()).toString());
                    }

                    // show dialog
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Complete Action using...");
                    builder.setItems(appNames.toArray(new CharSequence[appNames.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // The chosen app is looked up by the index the dialog hands back.
                            ResolveInfo info = activities.get(item);
                            // For this one package name the Facebook SDK ShareDialog, which shares
                            // only the app link, is used instead of the send intent with its text
                            // and image.
                            if (info.activityInfo.packageName.equals("com.facebook.katana")) {
                                // open dialog
                                ShareDialog shareDialog = new ShareDialog(mainActivity);
                                // If the dialog cannot show link content, nothing happens and no
                                // fallback is tried.
                                if (ShareDialog.canShow(ShareLinkContent.class)) {
                                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                            .setContentUrl(Uri.parse(context.getString(R.string.app_link)))
                                            .build();

                                    shareDialog.show(linkContent);  // Show facebook ShareDialog
                                }
                            } else {
                                // Setting the package sends the intent straight to the chosen app,
                                // skipping the system chooser because the choice was already made
                                // in this dialog.
                                share.setPackage(info.activityInfo.packageName);
                                context.startActivity(share);
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            // Glide loads the main image only when a URL is present; with an empty URL the view's
            // current image is left in place.
            if (!dataSet.get(position).getRecipeImage1().isEmpty()) {
                Glide
                        .with(context)
                        .load(dataSet.get(position).getRecipeImage1())
                        .into(((ViewHolder) viewHolder).ivItemImage);
            }

            // A null or empty avatar URL shows the grey placeholder instead, so a reused card does
            // not keep another user's picture.
            if (dataSet.get(position).getUserImage() != null && !dataSet.get(position).getUserImage().isEmpty()) {
                Glide
                        .with(context)
                        .load(dataSet.get(position).getUserImage())
                        .into(((ViewHolder) viewHolder).ivUserImage);
            } else{
                ((ViewHolder) viewHolder).ivUserImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_in_grey_circle_bg));
            }

            // An empty full name falls back to the username, so the name line is never left blank
            // while a username exists.
            if (dataSet.get(position).getFullname().isEmpty()) {
                ((ViewHolder) viewHolder).tvUserName.setText(dataSet.get(position).getUsername());
            } else {
                ((ViewHolder) viewHolder).tvUserName.setText(dataSet.get(position).getFullname());
            }

            // The three characters of "in " are left uncolored; for "in Rome", of length 7, the
            // span covers characters 3 up to 7, coloring only the place name.
            if (dataSet.get(position).getRecipeLocation().length() > 0) {
                Spannable wordtoSpan = new SpannableString("in " + dataSet.get(position).getRecipeLocation());
                // The color is parsed from the hex string each time the row is bound.
                wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#D72453")), 3, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((ViewHolder) viewHolder).tvUserLocation.setText(wordtoSpan);
            }

            ((ViewHolder) viewHolder).tvTime.setText(dataSet.get(position).getPostedDate());
            ((ViewHolder) viewHolder).tvLikeCount.setText(dataSet.get(position).getLikeCount());
            ((ViewHolder) viewHolder).tvCommentCount.setText(dataSet.get(position).getCommentCount());
            ((ViewHolder) viewHolder).tvRespotCount.setText(dataSet.get(position).getRepostCount());
            ((ViewHolder) viewHolder).tvCategoryName.setText(dataSet.get(position).getCategory());
            ((ViewHolder) viewHolder).tvRecipeName.setText(dataSet.get(position).getTitle());
            ((ViewHolder) viewHolder).tvRecipeDescription.setText(dataSet.get(position).getDescription());
            ((ViewHolder) viewHolder).tvPrepTime.setText(dataSet.get(position).getTime());

            // The heart icon is set from the model's favorite flag on every bind, so it matches
            // the last state the server confirmed or a broadcast wrote.
            if (dataSet.get(position).getIsFavorite().equals("y")) {
                ((ViewHolder) viewHolder).ibAddToFavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_filled_heart_white_in_pink_circle));
            } else {
                ((ViewHolder) viewHolder).ibAddToFavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_empty_heart_white_in_pink_circle));
            }

            // The like label, icon and text color follow the flag, with "y" showing the Dislike
            // option, the same rule the click handler and its error path use.
            if (dataSet.get(position).getIsLike().equals("y")) {
                ((ViewHolder) viewHolder).ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumb_down));
                ((ViewHolder) viewHolder).tvLike.setText("Dislike");
                ((ViewHolder) viewHolder).tvLike.setTextColor(context.getResources().getColor(R.color.color_text_pink));
            } else {
                ((ViewHolder) viewHolder).ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_thumb_up_grey));
                ((ViewHolder) viewHolder).tvLike.setText("Like");
                ((ViewHolder) viewHolder).tvLike.setTextColor(context.getResources().getColor(R.color.color_text_hint));
            }

        } else {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Counts every entry, including null placeholders, so the progress row takes up a position.
     */
    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * The position is used as the id, so a row's id changes whenever entries before it are added
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null entry means the progress row; any other entry is a recipe card.
     */
    @Override
    public int getItemViewType(int position) {
        return dataSet.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Returns the entry at that index as-is, which is null for the progress row.
     */
    public RecipesModel getItem(int id) {
        return dataSet.get(id);
    }

    /**
     * Replaces any earlier listener; the scroll listener reads this field each time it fires.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Must be called once a page has loaded, or the scroll listener never asks for another page.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Unregisters the receivers that the constructor registered. The owner calls this when the
     * adapter is replaced or its screen is destroyed.
     */
    public void release() {
        // Each receiver must be removed from the same manager instance it was registered with,
        // which is why the constructor's context is used again.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadCastComment);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadCastLike);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadCastFavorite);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadCastRemoveComment);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadCastRepostHome);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadCastRepostMoment);
    }

    /**
     * Looks up every view of a recipe card once, when the holder is built, so binding does no
     * findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivItemImage;
        CircleImageView ivUserImage;
        CustomTextView tvUserName;
        CustomTextView tvUserLocation;
        CustomTextView tvTime;
        CustomTextView tvLikeCount;
        CustomTextView tvCommentCount;
        CustomTextView tvRespotCount;
        CustomTextView tvCategoryName;
        CustomTextView tvRecipeName;
        CustomTextView tvRecipeDescription;
        CustomTextView tvPrepTime;
        ImageView ivCategory;
        ImageButton ibAddToFavorite;
        LinearLayout llUserName;
        LinearLayout llLike;
        LinearLayout llComment;
        LinearLayout llRepost;
        LinearLayout llShare;
        LinearLayout llCommentCount;
        LinearLayout llLikeCount;
        LinearLayout llRecipeDetails;
        CustomTextView tvLike;
        CustomTextView tvComment;
        CustomTextView tvRepost;
        CustomTextView tvRecipe;
        ImageView ivLike;
        ImageView ivComment;
        ImageView ivRepost;
        ImageView ivShare;
        ImageView ivMore;
        RelativeLayout rlRepostUserName;
        CustomTextView tvRepostUserName;

        /**
         * Some field names differ from their layout ids: rlRepostUserName is found under
         * llRepostUserName, ivUserImage under profile_image and tvRecipeName under tvItemName.
         */
        public ViewHolder(View v) {
            super(v);
            ivItemImage = (ImageView) v.findViewById(R.id.ivItemImage);
            ivUserImage = (CircleImageView) v.findViewById(R.id.profile_image);
            tvUserName = (CustomTextView) v.findViewById(R.id.tvUserName);
            tvUserLocation = (CustomTextView) v.findViewById(R.id.tvUserLocation);
            tvTime = (CustomTextView) v.findViewById(R.id.tvTime);
            tvLikeCount = (CustomTextView) v.findViewById(R.id.tvLikeCount);
            tvCommentCount = (CustomTextView) v.findViewById(R.id.tvCommentCount);
            tvRespotCount = (CustomTextView) v.findViewById(R.id.tvRepostCount);
            tvCategoryName = (CustomTextView) v.findViewById(R.id.tvCategory);
            tvRecipeName = (CustomTextView) v.findViewById(R.id.tvItemName);
            tvRecipeDescription = (CustomTextView) v.findViewById(R.id.tvItemDescription);
            tvPrepTime = (CustomTextView) v.findViewById(R.id.tvPrepTime);
            ivCategory = (ImageView) v.findViewById(R.id.ivCategory);
            ibAddToFavorite = (ImageButton) v.findViewById(R.id.ibAddToFavorite);
            llUserName = (LinearLayout) v.findViewById(R.id.llUserName);
            llLike = (LinearLayout) v.findViewById(R.id.llLike);
            llComment = (LinearLayout) v.findViewById(R.id.llComment);
            llRepost = (LinearLayout) v.findViewById(R.id.llRepost);
            llShare = (LinearLayout) v.findViewById(R.id.llShare);
            llCommentCount = (LinearLayout) v.findViewById(R.id.llCommentCount);
            llLikeCount = (LinearLayout) v.findViewById(R.id.llLikeCount);
            llRecipeDetails = (LinearLayout) v.findViewById(R.id.llRecipeDetails);
            tvLike = (CustomTextView) v.findViewById(R.id.tvLike);
            tvComment = (CustomTextView) v.findViewById(R.id.tvComment);
            tvRepost = (CustomTextView) v.findViewById(R.id.tvRepost);
            tvRecipe = (CustomTextView) v.findViewById(R.id.tvRecipeLabel);
            ivLike = (ImageView) v.findViewById(R.id.ivLike);
            ivComment = (ImageView) v.findViewById(R.id.ivComment);
            ivRepost = (ImageView) v.findViewById(R.id.ivRepost);
            ivShare = (ImageView) v.findViewById(R.id.ivShare);
            ivMore = (ImageView) v.findViewById(R.id.ivMore);
            rlRepostUserName = (RelativeLayout) v.findViewById(R.id.llRepostUserName);
            tvRepostUserName = (CustomTextView) v.findViewById(R.id.tvRepostUserName);
        }
    }

    /**
     * Declared static since it needs nothing from the adapter; it holds only the spinner of the
     * loading row.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            // The bar is set to indeterminate each time the row is bound, in onBindViewHolder.
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Adds one to the repost count of the row named by "index"; a missing extra defaults to 0,
     * which targets the first row.
     */
    private BroadcastReceiver broadCastRepostHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", 0);

            // Out-of-range indexes are ignored, for example 12 in a 10-entry list, so a broadcast
            // after the list has shrunk does not throw.
            if (index < dataSet.size() && index >= 0) {
                String count = String.valueOf(Integer.parseInt(dataSet.get(index).getRepostCount()) + 1);
                dataSet.get(index).setRepostCount(count);
                notifyItemChanged(index);
            }
        }
    };

    /**
     * Same handling as the home repost receiver, but for the "repost_moment" action.
     */
    private BroadcastReceiver broadCastRepostMoment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", 0);

            if (index < dataSet.size() && index >= 0) {
                // The count is stored as text, so it is parsed, increased and turned back into a
                // string, for example "7" to "8".
                String count = String.valueOf(Integer.parseInt(dataSet.get(index).getRepostCount()) + 1);
                dataSet.get(index).setRepostCount(count);
                notifyItemChanged(index);
            }
        }
    };

    /**
     * Adds one to the comment count of the indexed row, for example "2" to "3", and redraws the
     * row.
     */
    private BroadcastReceiver broadCastComment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", 0);

            if (index < dataSet.size() && index >= 0) {
                String count = String.valueOf(Integer.parseInt(dataSet.get(index).getCommentCount()) + 1);
                dataSet.get(index).setCommentCount(count);
                notifyItemChanged(index);
            }
        }
    };

    /**
     * Subtracts one from the comment count, for example "3" to "2", for the remove-comment action.
     */
    private BroadcastReceiver broadCastRemoveComment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index", 0);

            if (index < dataSet.size() && index >= 0) {
                String count = String.valueOf(Integer.parseInt(dataSet.get(index).getCommentCount()) - 1);
                dataSet.get(index).setCommentCount(count);
                notifyItemChanged(index);
            }
        }
    };

    /**
     * Sets the like count to the "count" extra and works out the like flag by comparing it with
     * the stored count.
     */
    private BroadcastReceiver broadCastLike = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no extras at all is ignored, so index and count are not defaulted
            // to 0 in that case.
            if (intent.getExtras() != null) {
                int index = intent.getIntExtra("index", 0);

                if (index < dataSet.size() && index >= 0) {
                    int count = intent.getIntExtra("count", 0);

                    int old_count = Integer.parseInt(dataSet.get(index).getLikeCount());

                    // A higher new count means a like: stored 5 and sent 6 gives "y", while 5 or 4
                    // gives "n", so an equal count also ends up as "n".
                    if (old_count < count) {
                        dataSet.get(index).setIsLike("y");
                    } else {
                        dataSet.get(index).setIsLike("n");
                    }

                    dataSet.get(index).setLikeCount(String.valueOf(count));
                    notifyItemChanged(index);
                }
            }
        }
    };

    /**
     * Writes the "is_fav" extra into the entry as-is; binding treats only "y" as a favorite and
     * shows any other value as not favorited.
     */
    private BroadcastReceiver broadCastFavorite = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // As with likes, a broadcast without extras changes nothing.
            if (intent.getExtras() != null) {
                int index = intent.getIntExtra("index", 0);

                if (index < dataSet.size() && index >= 0) {
                    String isFav = intent.getStringExtra("is_fav");

                    dataSet.get(index).setIsFavorite(isFav);
                    notifyItemChanged(index);
                }
            }
        }
    };
}
