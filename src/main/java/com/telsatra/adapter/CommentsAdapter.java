/*
 * Shows a paged list of comments in a RecyclerView, where a null entry in the list is drawn as a
 * progress row and every other entry as a comment row. A scroll listener calls OnLoadMoreListener
 * once the last item becomes visible, then stays quiet until setLoaded clears the loading flag, so
 * the owner must call setLoaded after each page arrives. Only the current user's own comments show
 * a delete icon. Tapping it posts a delete request through Volley, and on a 200 code the row is
 * removed and a local broadcast tells other screens, with an action chosen by the from string.
 * Tapping a commenter's avatar or name stores their id in RecipesApp and opens ProfileActivity.
 */
package com.telsatra.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.ProfileActivity;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.CommentsModel;
import com.telsatra.utils.Constants;
import com.telsatra.utils.Utils;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.widgets.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    LayoutInflater inflater;
    CommentsModel model;
    RecyclerView recyclerView;
    /**
     * Passed through unchanged as the "index" extra of the remove broadcast; it is not the row
     * position.
     */
    int index;
    ProgressDialog progressDialog;
    /**
     * Chooses the broadcast action in sendRemoveCommentBroadcast; equals is called on it, so it
     * must not be null.
     */
    String from;

    private List<CommentsModel> dataSet;
    private Context context;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set when a load-more fires and cleared only by setLoaded; while it is true, scrolling
     * triggers nothing.
     */
    private boolean loading;
    private int lastVisibleItem, totalItemCount;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    public CommentsAdapter(Context context, List<CommentsModel> dataSet, RecyclerView recyclerView, int index, String from) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataSet = dataSet;
        this.recyclerView = recyclerView;
        this.index = index;
        this.from = from;
        // Shown for the length of a delete request; it cannot be cancelled, so it stays up until
        // the response or error listener dismisses it.
        progressDialog = new ProgressDialog(context, R.style.RecipeProgressDialogTheme);
        progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar_drawable));
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        // Paging needs a LinearLayoutManager; with any other layout manager no scroll listener is
        // added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // With 20 items and last visible position 19, 20 <= 20 triggers a load; at
                    // position 18, 20 <= 19 does not. The flag is set even when no listener is
                    // registered.
                    if (!loading && totalItemCount <= (lastVisibleItem + 1)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }


    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView ivUser;
        CustomTextView tvName, tvComment, tvTime;
        ImageView ivDelete;
        LinearLayout llUserInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            ivUser = itemView.findViewById(R.id.profile_image);
            tvName = itemView.findViewById(R.id.tvName);
            tvComment = itemView.findViewById(R.id.tvComment);
            tvTime = itemView.findViewById(R.id.tvTime);
            ivDelete = itemView.findViewById(R.id.ivDelete);
            llUserInfo = itemView.findViewById(R.id.llUserInfo);
        }
    }

    /**
     * Maps from to an action, for example "recipe_post" to "comment_post_remove"; both
     * notification values share one action plus an "action" extra of "minus", and any value not
     * listed falls through to "remove_comment_moment".
     */
    private void sendRemoveCommentBroadcast(int commentIndex) {
        Intent intent;
        Log.d("sender", "Broadcasting message");
        if (from.equals("recipe")) {
            intent = new Intent("local_broadcast_remove_comment");
        } else if (from.equals("recipe_post")) {
            intent = new Intent("comment_post_remove");
        } else if (from.equals("recipe_tasty")) {
            intent = new Intent("comment_tasty_remove");
        } else if (from.equals("notification_following") || from.equals("notification_you")) {
            intent = new Intent("notification_comment");
            intent.putExtra("action", "minus");
        } else if (from.equals("contest")) {
            intent = new Intent("comment_contest_remove");
        } else {
            intent = new Intent("remove_comment_moment");
        }
        intent.putExtra("index", commentIndex);
        // LocalBroadcastManager only reaches receivers registered with it in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * position is the row's adapter position when the delete icon is tapped and must still be
     * inside dataSet when the request is built.
     */
    public void removeComment(final int position) {
        // When offline, only a toast is shown and no request is made.
        if (Utils.isConnectedToInternet(context)) {
            progressDialog.show();
            String url = Constants.BASE_URL + "recipe/deletecomment";
            RequestQueue queue = VolleySetup.getRequestQueue();
            // Volley delivers the listeners on the main thread, so it is safe to change dataSet
            // and notify the adapter there.
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject details = new JSONObject(response);
                        int code = details.optInt("code");
                        // Any other code, or a body that is not JSON, leaves the list unchanged
                        // and only dismisses the dialog.
                        if (code == 200) {
                            dataSet.remove(position);
                            // notifyItemRemoved animates the removal; the full refresh 500 ms
                            // later rebinds the rows after it, whose click listeners still hold
                            // the positions captured before the removal.
                            notifyItemRemoved(position);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            }, 500);
                            // Sends the constructor's index rather than the removed position.
                            sendRemoveCommentBroadcast(index);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    // Runs after both the success and the JSON error paths, so the dialog is
                    // closed either way.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                    params.put("commentid", dataSet.get(position).getCommentID());
                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }
            };

            // Gives a single attempt of up to 60 s with no retries; a timeout reaches the error
            // listener, which only closes the dialog.
            int socketTimeout = 60000;//1 minute
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            sr.setRetryPolicy(policy);
            queue.add(sr);
        } else {
            Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gives VIEW_PROG (0) and a progress row; any other entry gives VIEW_ITEM
        // (1).
        return dataSet.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View itemView = inflater.inflate(R.layout.row_comment, parent, false);
            vh = new ViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(itemView);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            model = dataSet.get(position);
            // getFullname must not return null, since isEmpty is called on it directly; an empty
            // name is shown as "No name".
            if (!model.getFullname().isEmpty()) {
                ((ViewHolder) holder).tvName.setText(model.getFullname());
            } else {
                ((ViewHolder) holder).tvName.setText("No name");
            }
            ((ViewHolder) holder).tvComment.setText(model.getComment());
            ((ViewHolder) holder).tvTime.setText(model.getCommentDate());

            // With no image URL, no load is started and the avatar view is left as it is.
            if (dataSet.get(position).getUserimage() != null && !dataSet.get(position).getUserimage().isEmpty()) {
                Glide.with(context).load(model.getUserimage()).into(((ViewHolder) holder).ivUser);
            }

            ((ViewHolder) holder).ivUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time to choose which user's profile to
                    // open.
                    RecipesApp.getInstance().setOtherUserId(dataSet.get(position).getUserID());
                    Intent intent = new Intent(context, ProfileActivity.class);
                    context.startActivity(intent);
                }
            });

            ((ViewHolder) holder).llUserInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecipesApp.getInstance().setOtherUserId(dataSet.get(position).getUserID());
                    Intent intent = new Intent(context, ProfileActivity.class);
                    context.startActivity(intent);
                }
            });

            // Compares user ids as strings, so getUserID must not return null.
            if (dataSet.get(position).getUserID().equals(String.valueOf(RecipesApp.getInstance().getUserId()))) {
                ((ViewHolder) holder).ivDelete.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the position at tap time rather than at bind time, so it accounts
                        // for rows removed since this row was bound.
                        removeComment(holder.getAdapterPosition());
                    }
                });
            } else {
                ((ViewHolder) holder).ivDelete.setVisibility(View.GONE);
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Clears the flag so the next scroll to the end can trigger onLoadMore again.
     */
    public void setLoaded() {
        loading = false;
    }
}
