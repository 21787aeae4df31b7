/*
 * Shows a user list with follow toggles in a RecyclerView, with case-insensitive name filtering
 * and paged loading. Each row's checkbox sends a follow POST through Volley, and the JSON reply
 * sets the user's isFollow flag before the row is redrawn. A null entry in the list is drawn as a
 * progress row. When the last row scrolls into view the load-more listener is called once, and the
 * owner must call setLoaded before the next page can be requested. Rows are bound from
 * dataSetFilter, which the filter replaces with a new list of matches taken from dataSetOriginal.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class FollowingFromFindFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VolleyRequest.ResponseListener, Filterable {
    private Context context;
    /**
     * Both constructors set this and dataSetFilter to the same caller list, so until a filter is
     * published, changes to that list show in both.
     */
    private List<UserModel> dataSetOriginal = new ArrayList<>();
    private List<UserModel> dataSetFilter = new ArrayList<>();
    private Filter filter = new ItemFilter();
    LayoutInflater inflater;
    /**
     * Points at this adapter, whose ResponseListener callbacks are empty; follow requests use
     * Volley listeners instead.
     */
    VolleyRequest.ResponseListener responseListener = this;

    int count;
    /**
     * View type codes returned by getItemViewType: a non-null model gives a user row, a null entry
     * gives a progress row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private int lastVisibleItem, totalItemCount;
    /**
     * Set when load-more fires and cleared only by setLoaded, so scrolling while a page loads does
     * not ask again.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    RecyclerView rvFriends;


    /**
     * Adds no scroll listener, so lists built this way never trigger load-more.
     */
    public FollowingFromFindFriendAdapter(Context context, List<UserModel> modelArrayList, int count) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        dataSetOriginal = modelArrayList;
        dataSetFilter = modelArrayList;
        this.count = count;
    }

    public FollowingFromFindFriendAdapter(final Context context, List<UserModel> modelArrayList, RecyclerView recyclerView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        dataSetOriginal = modelArrayList;
        dataSetFilter = modelArrayList;
        rvFriends = recyclerView;


        // Paging works only with a LinearLayoutManager; any other layout manager leaves the list
        // without load-more.
        if (rvFriends.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvFriends
                    .getLayoutManager();
            rvFriends.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    totalItemCount = linearLayoutManager.getItemCount();

                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // Fires when the last visible position reaches the end. For example, with 20
                    // items and position 19 visible, 20 <= 19 + 1 holds. loading is set even if no
                    // listener is registered.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + 1)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }

                }
            });
        }

    }


    /**
     * Picks the layout from getItemViewType, so a null entry gets progressbar_item and a user gets
     * row_user_list.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = inflater.inflate(R.layout.row_user_list, parent, false);
            vh = new ViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.progressbar_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final UserModel model = dataSetFilter.get(position);
            // An empty full name shows the placeholder text "No name".
            if (model.getFullname().equals("")) {
                ((ViewHolder) holder).tvName.setText("No name");
            } else {
                ((ViewHolder) holder).tvName.setText(model.getFullname());
            }

            // Colours the @ and the username separately and renders them through Html.fromHtml.
            String text = "<font color=#272E40>@</font> <font color=#D72453>" + model.getUsername() + "</font>";
            ((ViewHolder) holder).tvNickname.setText(Html.fromHtml(text));

            // Glide is asked to load an image only when the URL is non-empty.
            if (!model.getUserImage().equals("")) {
                Glide.with(context).load(model.getUserImage()).into(((ViewHolder) holder).ivUser);
            }
            ((ViewHolder) holder).ivUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The profile screen learns which user to show from the app-wide other-user
                    // id, not from intent extras, so this id must be set before starting the
                    // activity.
                    RecipesApp.getInstance().setOtherUserId(model.getUserid());
                    Intent intent = new Intent(context, ProfileActivity.class);
                    context.startActivity(intent);
                }
            });
            ((ViewHolder) holder).llUserInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecipesApp.getInstance().setOtherUserId(model.getUserid());
                    Intent intent = new Intent(context, ProfileActivity.class);
                    context.startActivity(intent);
                }
            });

            ((ViewHolder) holder).chkFollowUnFollow.setOnCheckedChangeListener(null);
            // The checked state comes from the model's "y" flag; the listener was cleared just
            // above so this setChecked on a recycled row does not send a follow request.
            if (model.getIsFollow().equals("y")) {
                ((ViewHolder) holder).chkFollowUnFollow.setChecked(true);
            } else {
                ((ViewHolder) holder).chkFollowUnFollow.setChecked(false);
            }

            ((ViewHolder) holder).chkFollowUnFollow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Any change, on or off, sends the same request; the server reply decides the
                    // final state and the row is redrawn from the model.
                    followUnFollowUser(position, model.getUserid(), ((ViewHolder) holder).chkFollowUnFollow, ((ViewHolder) holder).progressBar);

                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Checks connectivity, then posts the current and target user ids. The reply updates the model
     * captured at click time, and the row is redrawn from it. With no connection the model is left
     * untouched and only a toast is shown.
     */
    private void followUnFollowUser(final int position, final String id, final CheckBox chkFollowUnFollow, final ProgressBar progressBar) {
        String url = Constants.BASE_URL + "user/follow";
        // The reply is for this user, wherever a filter or a new page has moved its row since
        final UserModel user = dataSetFilter.get(position);
        boolean isConnected = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device counts as online if any network reports CONNECTED; a null manager or network
        // array leaves it offline.
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                    }
                }
            }
        }
        if (isConnected) {
            RequestQueue requestQueue = VolleySetup.getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // A reply of "y" or "n" is stored as the new follow state.
                        if (jsonObject.optString("isfollow").equals("y")) {
                            user.setIsFollow("y");
                            notifyItemChanged(dataSetFilter.indexOf(user));
                        } else if (jsonObject.optString("isfollow").equals("n")) {
                            user.setIsFollow("n");
                            notifyItemChanged(dataSetFilter.indexOf(user));
                        } else {
                            // Any other reply, including a missing isfollow, shows the server
                            // message and marks the user as followed.
                            Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            user.setIsFollow("y");
                            notifyItemChanged(dataSetFilter.indexOf(user));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The tap flipped the box: set it back from the unchanged model
                    notifyItemChanged(dataSetFilter.indexOf(user));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Both the plain user id and its Constants.encode form are sent, together with
                    // the device type and device id.
                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                    params.put("touserid", id);
                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    params.put(Constants.KEY_DEVICE_TYPE, Constants.ANDROID);
                    params.put(Constants.KEY_DEVICE_ID, RecipesApp.getInstance().getDeviceID());

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    return headers;
                }

                @Override
                protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }
            };


            // Uses a 60-second timeout and zero retries, so a timed-out follow POST is not sent a
            // second time.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } else {
            // When offline the checkbox keeps the flip from the tap, because the row is not
            // rebound here.
            Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, including null progress entries; a null list gives an empty
        // adapter.
        return (dataSetFilter != null) ? dataSetFilter.size() : 0;
    }

    /**
     * This and the next two ResponseListener callbacks do nothing.
     */
    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(String response, String urlType) throws XmlPullParserException {


    }

    @Override
    public void requestEndedWithError(String error, int errorCode) {

    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        // Dereferences dataSetFilter, so it must be non-null whenever RecyclerView asks for a
        // position.
        return dataSetFilter.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The owner calls this after adding a page so that a later scroll to the end can request the
     * next one.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Caches the row's views once per inflated row_user_list so that binding avoids repeated
     * findViewById lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView ivUser;
        CustomTextView tvName;
        CustomTextView tvNickname;
        CheckBox chkFollowUnFollow;
        ProgressBar progressBar;
        LinearLayout llUserInfo;

        /**
         * Each id must exist in row_user_list, or the matching field is left null and binding
         * fails on it.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ivUser = (CircleImageView) itemView.findViewById(R.id.profile_image);
            tvName = (CustomTextView) itemView.findViewById(R.id.tvName);
            tvNickname = (CustomTextView) itemView.findViewById(R.id.tvNickname);
            chkFollowUnFollow = (CheckBox) itemView.findViewById(R.id.chkFollowUnfollow);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            llUserInfo = (LinearLayout) itemView.findViewById(R.id.llUserInfo);

        }


    }


    // The ViewHolder for the ProgressBar
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }



    /**
     * Filtering runs over dataSetOriginal, so each query starts from the full list, and the
     * previous matches are not narrowed further.
     */
    private class ItemFilter extends Filter {

        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults oReturn = new FilterResults();

            // This local count shadows the adapter's count field.
            final int count = dataSetOriginal.size();
            final ArrayList<UserModel> nlist = new ArrayList<UserModel>();

            for (int i = 0; i < count; i++) {
                // Null progress entries are dropped, and matching is a case-insensitive substring
                // test on the full name. An empty query matches every user, since contains("") is
                // true. For example, "ann" matches "Joanna".
                if (dataSetOriginal.get(i) != null && dataSetOriginal.get(i).getFullname().toLowerCase().contains(constraint.toString().toLowerCase())) {
                    nlist.add(dataSetOriginal.get(i));
                }
            }
            oReturn.values = nlist;
            oReturn.count = nlist.size();
            return oReturn;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Replaces the list that rows are bound from but leaves dataSetOriginal unchanged,
            // then redraws every row.
            dataSetFilter = (ArrayList<UserModel>) results.values;
            notifyDataSetChanged();
        }

    }
}
