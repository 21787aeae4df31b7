/*
 * Feeds a RecyclerView of notification rows from a shared list, in which null entries become
 * loading-spinner rows and every other entry becomes a notification row. The constructor adds a
 * scroll listener that calls the OnLoadMoreListener once the last row comes into view. After that
 * it stays quiet until the owner calls setLoaded, so the owner must call it after each requested
 * page. Rows of type followyouprivacy carry accept and reject buttons that post the decision to
 * the server; on a 200 reply the result is written back into the row's model, so rebinding keeps
 * it. Name and avatar taps open the sender's profile through MainActivity, and post images open
 * RecipeDetailActivity.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.telsatra.activities.MainActivity;
import com.telsatra.activities.RecipeDetailActivity;
import com.telsatra.fragments.ProfileFragment;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.NotificationModel;
import com.telsatra.utils.Constants;
import com.telsatra.utils.Utils;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.widgets.CustomButton;
import com.telsatra.widgets.CustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class NotificationFollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VolleyRequest.ResponseListener {

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; any value
     * other than VIEW_ITEM yields a progress row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context context;
    /**
     * Shared with the caller: the adapter reads it by position and writes follow_request back into
     * its models, and a null element marks a progress row.
     */
    private List<NotificationModel> dataSet;
    LayoutInflater inflater;
    VolleyRequest.ResponseListener responseListener;
    /**
     * Passed on as the FROM_SCREEN extra when a post image opens the recipe detail screen.
     */
    String from;
    /**
     * Used to push the profile fragment onto its current tab when a name or avatar is tapped.
     */
    MainActivity mainActivity;

    /**
     * Refreshed on every scroll event to decide whether the end of the list is visible.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a load-more is requested until setLoaded, which blocks repeat requests
     * while the user keeps scrolling at the bottom.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public NotificationFollowingAdapter(Context context, List<NotificationModel> dataSet, String from, MainActivity mainActivity, RecyclerView recyclerView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataSet = dataSet;
        this.from = from;
        this.mainActivity = mainActivity;
        responseListener = this;
        // Endless scrolling is wired only for a LinearLayoutManager, because the check relies on
        // findLastVisibleItemPosition; with any other layout manager the list never asks for more.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();



            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // With 20 items and the last visible index at 19, the check below is
                            // 20 <= 20 and fires; every later scroll event at the end would fire
                            // again if loading did not block it.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Request the next page once the last item becomes visible
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + 1)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so no load-more call
                                // happens until setLoaded resets it.
                                loading = true;
                            }
                        }
                    });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Item rows and progress rows use different layouts and holder classes, and
        // onBindViewHolder tells them apart with instanceof.
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = inflater.inflate(R.layout.row_notification_list, parent, false);
            vh = new ViewHolder(v);
        } else {
            View view = inflater.inflate(R.layout.progressbar_item, parent, false);

            vh = new ProgressViewHolder(view);

        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is a progress placeholder, so a null in the list shows a spinner row at
        // that position.
        return dataSet.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHolder) {
            // The getters below have equals called on their result, so each must return a non-null
            // string; an empty string selects the fallback text instead.
            NotificationModel model = dataSet.get(position);

            if (model.getNotification_username().equals("")) {
                ((ViewHolder) viewHolder).tvName.setText("No name");
            } else {
                // Html.fromHtml renders the font tag, so the sender's name appears in that colour.
                String text = "<font color=#D72453>" + model.getNotification_username() + "</font>";
                ((ViewHolder) viewHolder).tvName.setText(Html.fromHtml(text));
            }
            ((ViewHolder) viewHolder).tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the sender's id on the app singleton, then pushes a new
                    // ProfileFragment onto the current tab.
                    RecipesApp.getInstance().setOtherUserId(dataSet.get(position).getNotification_fromId());
                    mainActivity.pushFragments(mainActivity.mCurrentTab, ProfileFragment.newInstance(Constants.TAB_DISCOVER, ""), true, true);
                }
            });
            // Every row's nickname line shows the signed-in user's name from the app singleton,
            // after a coloured @.
            String text = "<font color=#272E40>@</font>" + RecipesApp.getInstance().getUserName();
            ((ViewHolder) viewHolder).tvNickname.setText(Html.fromHtml(text));

            if (model.getNotification_msg().equals("")) {
                ((ViewHolder) viewHolder).tvMsg.setText("No Message");
            } else {
                ((ViewHolder) viewHolder).tvMsg.setText(model.getNotification_msg());
            }
            if (!model.getNotification_userimg().equals("")) {
                Glide.with(context)
                        .load(model.getNotification_userimg())
                        .into(((ViewHolder) viewHolder).ivUser);
            } else {
                // Glide.clear cancels any load still pending on this recycled view, so an avatar
                // requested for an earlier row cannot land over the placeholder set next.
                Glide.clear(((ViewHolder) viewHolder).ivUser);
                ((ViewHolder) viewHolder).ivUser.setImageResource(R.drawable.ic_user_in_grey_circle_bg);
            }
            ((ViewHolder) viewHolder).ivUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecipesApp.getInstance().setOtherUserId(dataSet.get(position).getNotification_fromId());
                    mainActivity.pushFragments(mainActivity.mCurrentTab, ProfileFragment.newInstance(Constants.TAB_DISCOVER, ""), true, true);
                }
            });
            // The post image is only loaded when a URL is present; whether it is shown at all
            // depends on the type branches below.
            if (!model.getNotification_postimg_url().equals("")) {
                Glide.with(context)
                        .load(model.getNotification_postimg_url())
                        .into(((ViewHolder) viewHolder).ivPostImg);

            }

            // Each branch below sets the visibility of the buttons, status label, post image and
            // timestamp explicitly, because a recycled holder may still carry the state of a row
            // of another type.
            String type = dataSet.get(position).getNotification_type();
            setType(type, ((ViewHolder) viewHolder).ivTypeImg);
            if (type.equals("followyouprivacy")) {
                ((ViewHolder) viewHolder).ivPostImg.setVisibility(View.GONE);
                ((ViewHolder) viewHolder).tvTimestamp.setVisibility(View.GONE);
                // follow_request picks the row state: the value p shows the accept and reject
                // buttons, y shows the accepted label, and any other value shows Rejected.
                if (dataSet.get(position).getFollow_request().equals("p")) {
                    ((ViewHolder) viewHolder).tvAcceptedRejected.setVisibility(View.GONE);
                    ((ViewHolder) viewHolder).btnAccept.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).btnReject.setVisibility(View.VISIBLE);

                    ((ViewHolder) viewHolder).btnReject.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reject: when offline only a toast is shown and nothing is sent;
                            // otherwise a POST to user/privacyfollow is queued on the shared
                            // Volley queue.
                            if (Utils.isConnectedToInternet(context)) {
                                String url = Constants.BASE_URL + "user/privacyfollow";
                                RequestQueue queue = VolleySetup.getRequestQueue();
                                StringRequest sr = new StringRequest(Request.Method.POST, url,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                Log.e("Response", response);
                                                // Only a reply whose JSON code is 200 changes the
                                                // row; any other code, or a body that is not JSON,
                                                // leaves both buttons visible.
                                                if (response != null) {
                                                    try {
                                                        JSONObject object = new JSONObject(response);
                                                        int code = object.optInt("code");
                                                        if (code == 200) {
                                                            ((ViewHolder) viewHolder).tvAcceptedRejected.setVisibility(View.VISIBLE);
                                                            // Writing n back into the model keeps the row as
                                                            // Rejected when it is bound again after scrolling.
                                                            dataSet.get(position).setFollow_request("n");
                                                            ((ViewHolder) viewHolder).tvAcceptedRejected.setText("Rejected");
                                                            ((ViewHolder) viewHolder).btnAccept.setVisibility(View.GONE);
                                                            ((ViewHolder) viewHolder).btnReject.setVisibility(View.GONE);

                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // A network or server error only shows a toast; the
                                                // model and the buttons stay as they were.
                                                Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                            }
                                        }


                                ) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        // Form fields sent with the POST: the signed-in user's id,
                                        // the decision flag n, the follow record id, the
                                        // requesting user's id, and the user id passed through
                                        // Constants.encode.
                                        Map<String, String> params = new HashMap<String, String>();

                                        Map<String, String> headers = new HashMap<String, String>();
                                        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                                        params.put("is_accepted", "n");
                                        params.put("followid", dataSet.get(position).getFollow_id());
                                        params.put("fromuserid", dataSet.get(position).getNotification_fromId());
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


                                // Timeout of 60000 ms with zero retries, so a POST that times out
                                // is not sent again.
                                sr.setRetryPolicy(new DefaultRetryPolicy(
                                        60000,
                                        0,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                                ));
                                queue.add(sr);

                            } else {
                                Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    ((ViewHolder) viewHolder).btnAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Accept works like reject, differing only in the is_accepted value y
                            // and the accepted label.
                            if (Utils.isConnectedToInternet(context)) {
                                String url = Constants.BASE_URL + "user/privacyfollow";
                                RequestQueue queue = VolleySetup.getRequestQueue();
                                StringRequest sr = new StringRequest(Request.Method.POST, url,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                if (response != null) {
                                                    try {
                                                        JSONObject object = new JSONObject(response);
                                                        int code = object.optInt("code");
                                                        if (code == 200) {
                                                            ((ViewHolder) viewHolder).tvAcceptedRejected.setVisibility(View.VISIBLE);
                                                            // Storing y keeps the row showing the accepted label
                                                            // on later binds.
                                                            dataSet.get(position).setFollow_request("y");
                                                            ((ViewHolder) viewHolder).tvAcceptedRejected.setText(R.string.accepted);

                                                            ((ViewHolder) viewHolder).btnAccept.setVisibility(View.GONE);
                                                            ((ViewHolder) viewHolder).btnReject.setVisibility(View.GONE);

                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                            }
                                        }


                                ) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<String, String>();

                                        Map<String, String> headers = new HashMap<String, String>();
                                        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                                        // Same form fields as reject, with the decision flag set
                                        // to y.
                                        params.put("is_accepted", "y");
                                        params.put("followid", dataSet.get(position).getFollow_id());
                                        params.put("fromuserid", dataSet.get(position).getNotification_fromId());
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


                                // Same single-attempt, 60-second policy as the reject request.
                                sr.setRetryPolicy(new DefaultRetryPolicy(
                                        60000,
                                        0,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                                ));
                                queue.add(sr);

                            } else {
                                Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (dataSet.get(position).getFollow_request().equals("y")) {
                    ((ViewHolder) viewHolder).tvAcceptedRejected.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).tvAcceptedRejected.setText(R.string.accepted);
                    ((ViewHolder) viewHolder).btnAccept.setVisibility(View.GONE);
                    ((ViewHolder) viewHolder).btnReject.setVisibility(View.GONE);
                } else {
                    ((ViewHolder) viewHolder).tvAcceptedRejected.setVisibility(View.VISIBLE);
                    ((ViewHolder) viewHolder).tvAcceptedRejected.setText("Rejected");
                    ((ViewHolder) viewHolder).btnAccept.setVisibility(View.GONE);
                    ((ViewHolder) viewHolder).btnReject.setVisibility(View.GONE);
                }


            } else if (type.equals("followyouaccepted") || type.equals("followyou")) {
                ((ViewHolder) viewHolder).tvAcceptedRejected.setVisibility(View.GONE);
                ((ViewHolder) viewHolder).btnAccept.setVisibility(View.GONE);
                ((ViewHolder) viewHolder).btnReject.setVisibility(View.GONE);
                ((ViewHolder) viewHolder).ivPostImg.setVisibility(View.GONE);
                ((ViewHolder) viewHolder).tvTimestamp.setVisibility(View.VISIBLE);

                // An empty timestamp string shows the placeholder No Time instead of a blank
                // field.
                if (model.getNotification_timestamp().equals("")) {
                    ((ViewHolder) viewHolder).tvTimestamp.setText("No Time");
                } else {
                    ((ViewHolder) viewHolder).tvTimestamp.setText(model.getNotification_timestamp());
                }
            } else {
                ((ViewHolder) viewHolder).tvAcceptedRejected.setVisibility(View.GONE);
                ((ViewHolder) viewHolder).btnAccept.setVisibility(View.GONE);
                ((ViewHolder) viewHolder).btnReject.setVisibility(View.GONE);
                ((ViewHolder) viewHolder).ivPostImg.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).tvTimestamp.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).ivPostImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the recipe detail screen for this notification's post, passing the
                        // adapter's from value as FROM_SCREEN and the post id as recipe_id.
                        Intent intent = new Intent(context, RecipeDetailActivity.class);
                        intent.putExtra(Constants.FROM_SCREEN, from);
                        intent.putExtra("recipe_id", dataSet.get(position).getNotification_post_id());
                        context.startActivity(intent);
                    }
                });

                if (model.getNotification_timestamp().equals("")) {
                    ((ViewHolder) viewHolder).tvTimestamp.setText("No Time");
                } else {
                    ((ViewHolder) viewHolder).tvTimestamp.setText(model.getNotification_timestamp());
                }

            }
        } else {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);

        }

    }

    /**
     * Picks the type icon by exact string match. For example, commentpost gets the comment icon,
     * likepost and likemomment get the thumb-up icon, and any type not listed here falls back to
     * the cup icon.
     */
    public void setType(String type, ImageView image) {
        String TYPE_COMMENTED = "commentpost";
        String TYPE_TAGGED = "taggedoncomment";
        String TYPE_FOLLOWING = "followyou";

        String TYPE_LIKEPOST = "likepost";
        String TYPE_LIKEMOMENT = "likemomment";

        if (type.equals(TYPE_COMMENTED)) {
            image.setImageResource(R.drawable.ic_comment_white_pink_bg);
        } else if (type.equals(TYPE_FOLLOWING)
                || type.equals("followyouprivacy")
                || type.equals(TYPE_TAGGED)) {
            image.setImageResource(R.drawable.ic_user_white_pink_bg);
        } else if (type.equals(TYPE_LIKEPOST)
                || type.equals(TYPE_LIKEMOMENT)) {
            image.setImageResource(R.drawable.ic_thumb_up_white_pink_bg);
        } else {
            image.setImageResource(R.drawable.ic_cup_white_in_pink_bg);
        }
    }

    @Override
    public int getItemCount() {
        // Counts progress placeholders as well, because they are null entries in the same list.
        return dataSet.size();
    }

    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(String result, String url) throws XmlPullParserException {
        // Only results tagged api_privacy_follow are parsed here; results for any other key are
        // ignored.
        if (url.equals("api_privacy_follow")) {
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


    }

    @Override
    public void requestEndedWithError(String error, int errorCode) {

    }

    /**
     * Set by the owner to receive the load-more calls fired by the scroll listener.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Must be called once a requested page has been handled; until then the scroll listener never
     * asks for another page.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Holds the views of one row_notification_list row, looked up once per holder so that binding
     * avoids repeated findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView ivUser;
        CustomTextView tvName, tvNickname, tvMsg, tvTimestamp;
        ImageView ivPostImg, ivTypeImg;
        CustomButton btnAccept, btnReject;
        CustomTextView tvAcceptedRejected;

        public ViewHolder(View itemView) {
            super(itemView);
            ivUser = (CircleImageView) itemView.findViewById(R.id.profile_image);
            tvName = (CustomTextView) itemView.findViewById(R.id.tvName);
            tvNickname = (CustomTextView) itemView.findViewById(R.id.tvNickname);
            tvMsg = (CustomTextView) itemView.findViewById(R.id.tvMsg);
            tvTimestamp = (CustomTextView) itemView.findViewById(R.id.timestamp);
            ivPostImg = (ImageView) itemView.findViewById(R.id.post_image);
            ivTypeImg = (ImageView) itemView.findViewById(R.id.type_image);
            btnAccept = (CustomButton) itemView.findViewById(R.id.btnAccept);
            btnReject = (CustomButton) itemView.findViewById(R.id.btnReject);
            tvAcceptedRejected = (CustomTextView) itemView.findViewById(R.id.tvAcceptedRejected);


        }


    }

    /**
     * Holder for the spinner row; onBindViewHolder only switches its progress bar to indeterminate
     * mode.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

}
