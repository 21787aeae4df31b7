/*
 * Backs a RecyclerView list of users with rows that show a name, an @handle and an avatar, plus
 * follow and block toggles. Each toggle click posts to a server endpoint through the shared Volley
 * queue and hides the checkbox behind a spinner while it waits. The reply then sets the checkbox
 * and the row's UserModel, and a local broadcast carries the updated count under "followers" or
 * "blockUnBlock". A null entry in the data set renders as a progress footer. The scroll listener
 * from the seven-argument constructor asks the OnLoadMoreListener for more rows once the last row
 * is visible, and stays quiet until setLoaded() is called.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.ProfileActivity;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.UserModel;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.widgets.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves two row kinds chosen by getItemViewType: user rows (ViewHolder) and a spinner footer
 * (ProgressViewHolder).
 */
public class FollowerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VolleyRequest.ResponseListener {

    LayoutInflater inflater;
    /**
     * Following count handed in by the caller; follow and unfollow replies raise or lower it by
     * one and broadcast the new value.
     */
    int count;
    /**
     * Follower count handed in by the caller; block replies lower it and unblock replies raise it
     * before broadcasting.
     */
    int followerCount;
    private List<UserModel> dataSet;
    private Context context;
    /**
     * Id of the user whose list is shown; the block button appears only when it matches the
     * signed-in user's id.
     */
    String toUserId;
    /**
     * List mode; when it is "followyou", server replies only restore the spinner and checkbox and
     * leave models and counts unchanged.
     */
    String from = "";
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set when a load-more request fires and cleared only by setLoaded(), so one scroll to the
     * bottom triggers a single request.
     */
    private boolean loading;
    private int lastVisibleItem, totalItemCount;
    RecyclerView recyclerView;

    /**
     * View-type codes: 1 for a real user row, 0 for the footer shown where the data set holds
     * null.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;


    /**
     * Caches the views of one followers_user_list row so binding does not repeat findViewById;
     * progressBar stands in for blockButton and progressBar2 for followButton during requests.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView ivUser;
        CustomTextView tvName, tvNickname;
        CheckBox blockButton;
        ProgressBar progressBar;
        CheckBox followButton;
        ProgressBar progressBar2;
        LinearLayout llUserInfo;
        public ViewHolder(View itemView) {
            super(itemView);
            ivUser = (CircleImageView) itemView.findViewById(R.id.profile_image);
            tvName = (CustomTextView) itemView.findViewById(R.id.tvName);
            tvNickname = (CustomTextView) itemView.findViewById(R.id.tvNickname);
            blockButton = (CheckBox) itemView.findViewById(R.id.block_button);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            followButton = (CheckBox) itemView.findViewById(R.id.follow_button);
            progressBar2 = (ProgressBar) itemView.findViewById(R.id.progressBar2);
            llUserInfo = (LinearLayout) itemView.findViewById(R.id.llUserInfo);
        }
    }

    /**
     * The listener callbacks below are empty, so nothing happens when they are invoked through
     * this reference.
     */
    VolleyRequest.ResponseListener responseListener = this;
    /**
     * Lighter constructor: no scroll listener is added, toUserId stays null (so the block button
     * is hidden) and from stays empty.
     */
    public FollowerListAdapter(Context context, List<UserModel> dataSet) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataSet = dataSet;
    }
    /**
     * Stores the counts and list mode, then hooks load-more paging onto the given RecyclerView;
     * followingCount seeds the count field.
     */
    public FollowerListAdapter(Context context, List<UserModel> dataSet, int followingCount, int followerCount, String toUserId, String from, RecyclerView recyclerView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataSet = dataSet;
        this.toUserId = toUserId;
        count = followingCount;
        this.followerCount= followerCount;
        this.from = from;
        this.recyclerView = recyclerView;
        // Paging only works with a LinearLayoutManager, since the listener needs
        // findLastVisibleItemPosition; other layout managers get no listener.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // Adapter item count and last visible index are read fresh on every
                            // scroll event.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Fires when the last visible index reaches the end: with 20 items and
                            // lastVisibleItem 19, 20 <= 19 + 1 holds and onLoadMore runs.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + 1)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so no further trigger
                                // happens until setLoaded() is called.
                                loading = true;
                            }
                        }
                    });
        }
    }

    /**
     * Sends the given following count as a string extra on a local "followers" intent, so only
     * receivers inside this app get it.
     */
    private void sendMessage(int count) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("followers");
        // You can also include some extra data.
        intent.putExtra("count", String.valueOf(count));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any view type other than VIEW_ITEM inflates the spinner footer.
        if (viewType == VIEW_ITEM) {
            View itemView = inflater.inflate(R.layout.followers_user_list, parent, false);
            vh = new ViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(itemView);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // Rows whose holder is not a user ViewHolder are footers and only get an indeterminate
        // spinner.
        if (viewHolder instanceof FollowerListAdapter.ViewHolder) {
            final UserModel model = dataSet.get(position);
            // An empty full name shows the placeholder "No name".
            if(model.getFullname().equals("")) {
                ((ViewHolder) viewHolder).tvName.setText("No name");
            }
            else {
                ((ViewHolder) viewHolder).tvName.setText(model.getFullname());
            }

            // The signed-in user's own row reads "You" in place of the name, and its follow button
            // is hidden because a user cannot follow themself.
            if (model.getUserid().equals(String.valueOf(RecipesApp.getInstance().getUserId()))) {
                ((ViewHolder) viewHolder).tvName.setText("You");
                ((ViewHolder) viewHolder).followButton.setVisibility(View.GONE);
            } else {
                ((ViewHolder) viewHolder).followButton.setVisibility(View.VISIBLE);
            }
            // Builds the handle as an "@" and the username in two font colours, which
            // Html.fromHtml turns into styled text.
            String htmltext = "<font color=#272E40>@</font> <font color=#D72453>" + model.getUsername() + "</font>";
            ((ViewHolder) viewHolder).tvNickname.setText(Html.fromHtml(htmltext));

            // Rows with an empty image URL get the grey placeholder drawable; otherwise Glide
            // loads the image asynchronously into the circle view.
            if (!model.getUserImage().isEmpty()) {
                Glide.with(context).load(model.getUserImage()).into(((ViewHolder) viewHolder).ivUser);
            } else {
                ((ViewHolder) viewHolder).ivUser.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_in_grey_circle_bg));
            }

            ((ViewHolder) viewHolder).ivUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The target user id is stored on the app singleton before ProfileActivity is
                    // started, so it is in place when that activity starts; the avatar and the
                    // info block behave the same.
                    RecipesApp.getInstance().setOtherUserId(model.getUserid());
                    Intent intent = new Intent(context, ProfileActivity.class);
                    context.startActivity(intent);
                }
            });

            ((ViewHolder) viewHolder).llUserInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecipesApp.getInstance().setOtherUserId(model.getUserid());
                    Intent intent = new Intent(context, ProfileActivity.class);
                    context.startActivity(intent);
                }
            });

            // The block control only shows on the signed-in user's own list, where toUserId equals
            // their id.
            if (String.valueOf(RecipesApp.getInstance().getUserId()).equals(toUserId)) {
                ((ViewHolder) viewHolder).blockButton.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) viewHolder).blockButton.setVisibility(View.GONE);
            }

            // Checked state is set on every bind because rows are recycled, and a reused checkbox
            // would otherwise keep the previous user's state; a null flag counts as not blocked.
            if (model.getIsBlocked() != null && model.getIsBlocked().equals("y")) {
                ((ViewHolder) viewHolder).blockButton.setChecked(true);
            } else {
                ((ViewHolder) viewHolder).blockButton.setChecked(false);
            }

            // Same reset for the follow toggle: only "y" means following.
            if (model.getIsFollow().equals("y")) {
                ((ViewHolder) viewHolder).followButton.setChecked(true);
            } else {
                ((ViewHolder) viewHolder).followButton.setChecked(false);
            }

            ((ViewHolder) viewHolder).blockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this row's position, user id and its own checkbox and spinner, so the
                    // request callbacks update the row that was clicked.
                    blockUnblockUser(position, model.getUserid(), ((ViewHolder) viewHolder).blockButton, ((ViewHolder) viewHolder).progressBar);
                }
            });

            ((ViewHolder) viewHolder).followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followUnFollowUser(position, model.getUserid(), ((ViewHolder) viewHolder).followButton, ((ViewHolder) viewHolder).progressBar2);
                }
            });

        } else {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Method is used for follow/Un-follow user
     */

    private void followUnFollowUser(final int position, final String id, final CheckBox checkBox, final ProgressBar progressBar) {
        String url = Constants.BASE_URL + "user/follow";
        // Counts as online if any network reported by ConnectivityManager is CONNECTED; a null
        // service or null array leaves it false and only a toast is shown.
        boolean isConnected = false;
        final UserModel userModel = dataSet.get(position);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                    }
                }
            }
        }
        if (isConnected) {
            // The checkbox is hidden behind the spinner for the whole request, so it cannot be
            // clicked again until a reply or error arrives.
            checkBox.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            RequestQueue queue = VolleySetup.getRequestQueue();
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        progressBar.setVisibility(View.GONE);
                        checkBox.setVisibility(View.VISIBLE);
                        // The reply's "isfollow" value decides the new state: "y" checks the box
                        // and adds one to count, "n" clears it and takes one away; with count 5, a
                        // "y" broadcasts "6".
                        if (object.optString("isfollow").equals("y")) {
                            // In "followyou" mode the reply updates neither the checkbox, the
                            // model nor the count.
                            if (!from.equals("followyou")) {
                                checkBox.setChecked(true);
                                userModel.setIsFollow("y");
                                count = count + 1;
                                sendMessage(count);
                            }
                        } else if (object.optString("isfollow").equals("n")) {
                            if (!from.equals("followyou")) {
                                checkBox.setChecked(false);
                                userModel.setIsFollow("n");
                                count = count - 1;
                                sendMessage(count);
                            }
                        } else {
                            // Any other "isfollow" value, including a missing one, shows the
                            // server's "message" and leaves state as it was.
                            Toast.makeText(FollowerListAdapter.this.context, object.optString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clicking a CheckBox toggles it at once, so on error the box is reset from
                    // the model's last known follow state, undoing that toggle.
                    checkBox.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    if (dataSet.get(position).getIsFollow().equals("y")) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    // Timeouts and connection failures carry no response body
                    if (error.networkResponse == null) {
                        return;
                    }
                    try {
                        // The error body is decoded as UTF-8 JSON and its "message" is toasted; an
                        // unparseable body is silently ignored.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        String strMessage = jsonObject.optString("message");
                        jsonObject.optInt("code");
                        Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                    } catch (UnsupportedEncodingException errorr) {

                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The signed-in user's id is sent twice: plainly as "userid" and passed
                    // through Constants.encode as "encrypted_data"; "touserid" is the row's user.
                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                    params.put("touserid", id);
                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // No extra headers are added to the request.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {

                    return super.parseNetworkResponse(response);
                }
            };
            // Volley policy: 60 s socket timeout, zero retries and backoff multiplier 1, so a slow
            // request fails once instead of being sent again.
            sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            queue.add(sr);

        } else {
            // Without a connected network no request is made and the checkbox stays in its clicked
            // state.
            Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method is used for broadcasting the follower count after a block/unblock
     */
    private void sendBlockBroadcast(int count) {
        Log.d("sender", "Broadcasting message");
        // Like sendMessage, but the intent action is "blockUnBlock" and the extra carries the
        // follower count.
        Intent intent = new Intent("blockUnBlock");
        // You can also include some extra data.
        intent.putExtra("count", String.valueOf(count));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Method is used for blocking/unblocking user
     */

    private void blockUnblockUser(final int position, final String id, final CheckBox checkBox, final ProgressBar progressBar) {
        // Same flow as followUnFollowUser against the block endpoint, with an identical
        // connectivity check, spinner swap, parameters and retry policy.
        String url = Constants.BASE_URL + "user/block";
        boolean isConnected = false;
        final UserModel userModel = dataSet.get(position);
        Log.d("ID ", id + ">>>>>");
        Log.d("USER NAME ", userModel.getFullname() + "ID : " + userModel.getUserid());
        Log.d("USER ME ", RecipesApp.getInstance().getUserId() + " : " + RecipesApp.getInstance().getFullname());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                    }
                }
            }
        }
        if (isConnected) {
            checkBox.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            RequestQueue queue = VolleySetup.getRequestQueue();
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        progressBar.setVisibility(View.GONE);
                        checkBox.setVisibility(View.VISIBLE);
                        // Only "isblock" equal to "y" means blocked; every other value, including
                        // a missing key, is handled as unblocked.
                        if (object.optString("isblock").equals("y")) {
                            if (!from.equals("followyou")) {
                                checkBox.setChecked(true);
                                userModel.setIsBlocked("y");
                                // Pre-decrement, so the broadcast carries the new value: with
                                // followerCount 10, a block sends "9" and leaves the field at 9.
                                sendBlockBroadcast(--followerCount);
                            }
                        } else {
                            if (!from.equals("followyou")) {
                                checkBox.setChecked(false);
                                userModel.setIsBlocked("n");
                                // Unblocking raises the field first and broadcasts the result: 9
                                // becomes 10 and "10" is sent.
                                sendBlockBroadcast(++followerCount);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    checkBox.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    // Restores the checkbox from the model's last known block state to undo the
                    // click's toggle, and writes a non-null "y" or "n" back to the model.
                    if (userModel.getIsBlocked() != null && userModel.getIsBlocked().equals("y")) {
                        checkBox.setChecked(true);
                        userModel.setIsBlocked("y");
                    } else {
                        checkBox.setChecked(false);
                        userModel.setIsBlocked("n");
                    }

                    // Timeouts and connection failures carry no response body
                    if (error.networkResponse == null) {
                        return;
                    }
                    try {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        String strMessage = jsonObject.optString("message");
                        jsonObject.optInt("code");
                        Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                    } catch (UnsupportedEncodingException errorr) {

                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                    params.put("touserid", id);
                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {

                    return super.parseNetworkResponse(response);
                }
            };
            sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            queue.add(sr);

        } else {
            Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // The count includes any null footer entry, since footers live inside the data set.
        return dataSet.size();
    }

    /**
     * The three ResponseListener callbacks have empty bodies.
     */
    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {

    }

    @Override
    public void requestEndedWithError(String error, int errorCode) {

    }

    /**
     * Holder for the progressbar_item footer row; static because it needs nothing from the
     * adapter.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null data-set entry is how the caller asks for the loading footer at that position.
        return dataSet.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * The listener is called from the scroll listener, which is only installed by the
     * seven-argument constructor.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The caller calls this after new rows arrive, so the next scroll to the end can trigger
     * another load.
     */
    public void setLoaded() {
        loading = false;
    }
}
