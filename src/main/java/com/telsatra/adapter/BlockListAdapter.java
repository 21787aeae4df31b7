/*
 * Lists users with a checkbox that mirrors each UserModel's isBlocked flag, where "y" means
 * blocked. Toggling the box calls blockUnblockUser, which checks connectivity, swaps the box for a
 * spinner and posts the current user and the target id to user/block. The reply's isblock value
 * sets both the box and the model. An error restores the box from the model and toasts any server
 * message. The model flag is the shared state that lets the change listener tell a user tap from
 * these programmatic resets.
 */
package com.telsatra.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.ViewHolder> implements VolleyRequest.ResponseListener {

    private Context context;
    /**
     * Only a reference is stored, so rows read and update the caller's own list and models.
     */
    private List<UserModel> dataSet;
    LayoutInflater inflater;
    VolleyRequest.ResponseListener responseListener = this;
    /**
     * Set only by the three-argument constructor.
     */
    int count;

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView ivUser;
        CustomTextView tvName, tvNickname;
        CheckBox blockUnblock;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);

            ivUser = (CircleImageView) itemView.findViewById(R.id.profile_image);
            tvName = (CustomTextView) itemView.findViewById(R.id.tvName);
            tvNickname = (CustomTextView) itemView.findViewById(R.id.tvNickname);
            blockUnblock = (CheckBox) itemView.findViewById(R.id.chkFollowUnfollow);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    public BlockListAdapter(Context context, List<UserModel> dataSet) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataSet = dataSet;
    }

    public BlockListAdapter(Context context, List<UserModel> dataSet, int count) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataSet = dataSet;
        this.count = count;
    }

    @Override
    public BlockListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.block_list, parent, false);
        BlockListAdapter.ViewHolder viewHolder = new BlockListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final BlockListAdapter.ViewHolder holder, final int position) {
        final UserModel model = dataSet.get(position);

        // getFullname must not return null; an empty name shows "No name" instead.
        if (model.getFullname().equals("")) {
            holder.tvName.setText("No name");
        } else
            holder.tvName.setText(model.getFullname());

        // Renders an "@" and the username in two different colours.
        String text = "<font color=#272E40>@</font> <font color=#D72453>"
                + model.getUsername() + "</font>";

        holder.tvNickname.setText(Html.fromHtml(text));

        // An empty image URL falls back to the grey placeholder drawable; getUserImage must not
        // return null.
        if (!model.getUserImage().isEmpty()) {

            Glide.with(context).load(model.getUserImage()).into(holder.ivUser);

        } else {
            holder.ivUser.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user_in_grey_circle_bg));
        }

        // Drop the listener of a recycled row so restoring the state does not fire a request
        holder.blockUnblock.setOnCheckedChangeListener(null);
        // Any value other than "y" shows the box unchecked.
        if (model.getIsBlocked().equals("y")) {
            holder.blockUnblock.setChecked(true);
        } else {
            holder.blockUnblock.setChecked(false);
        }

        holder.blockUnblock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the user's change: setting the box back after a failure sends nothing
                if (b != model.getIsBlocked().equals("y")) {
                    // Position and views are captured at bind time; blockUnblockUser reads the
                    // model again by that position.
                    blockUnblockUser(position, model.getUserid(), holder.blockUnblock, holder.progressBar);
                }
            }
        });
    }

    private void blockUnblockUser(final int position, final String id, final CheckBox checkBox, final ProgressBar progressBar) {

        String url = Constants.BASE_URL + "user/block";

        // The model's flag still holds the state from before the tap here; it changes only when
        // the request ends.
        final UserModel userModel = dataSet.get(position);

        Log.d("ID ", id + ">>>>>");
        Log.d("USER NAME ", userModel.getFullname() + "ID : " + userModel.getUserid());
        Log.d("USER ME ", RecipesApp.getInstance().getUserId() + " : " + RecipesApp.getInstance().getFullname());

        // The network counts as up if any interface reports CONNECTED; otherwise only a toast is
        // shown.
        boolean isConnected = false;
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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

            // Hiding the box while the request runs keeps it from being toggled again before the
            // reply arrives.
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

                        // The server's isblock value decides the final state, and the box is set
                        // before the model on purpose. Example: the user checks a box whose model
                        // is "n". If isblock is "y", setChecked(true) changes nothing. If it is
                        // "n", setChecked(false) fires the listener with false, which equals the
                        // model's unchanged "n", so no second request goes out.
                        if (object.optString("isblock").equals("y")) {
                            checkBox.setChecked(true);
                            userModel.setIsBlocked("y");
                        } else {
                            checkBox.setChecked(false);
                            userModel.setIsBlocked("n");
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

                    // Restores the state from before the tap. Example: a check on an "n" row that
                    // fails calls setChecked(false), and the listener sees false matching "n", so
                    // nothing is resent.
                    if (userModel.getIsBlocked() != null && userModel.getIsBlocked().equals("y")) {
                        checkBox.setChecked(true);
                        userModel.setIsBlocked("y");
                    } else {
                        checkBox.setChecked(false);
                        userModel.setIsBlocked("n");
                    }

                    // Timeouts and connection failures carry no response body
                    if (error.networkResponse == null || error.networkResponse.data == null) {
                        return;
                    }
                    try {
                        // A JSON error body is decoded as UTF-8 and its message is toasted; a body
                        // that does not parse shows nothing.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        String strMessage = jsonObject.optString("message");
                        int statusCode = jsonObject.optInt("code");
                        Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                    } catch (UnsupportedEncodingException errorr) {
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // userid is the signed-in user doing the blocking, and touserid is this row's
                    // user.
                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                    params.put("touserid", id);
                    // encrypted_data carries the encoded current user id, the same value sent as
                    // userid.
                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    params.put(Constants.KEY_DEVICE_TYPE, Constants.ANDROID);
                    params.put(Constants.KEY_DEVICE_ID, RecipesApp.getInstance().getDeviceID());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // No extra headers are sent.
                    Map<String, String> headers = new HashMap<>();
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Delegates unchanged to StringRequest's parsing.
                    return super.parseNetworkResponse(response);
                }
            };
            // A 60-second timeout with zero retries, so each block request is attempted once and
            // never resent; the 1.0 backoff multiplier has no effect without retries.
            sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            queue.add(sr);

        } else {
            Toast.makeText(context, context.getString(R.string.please_check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // Follows the list size directly, so the caller must notify the adapter after changing the
        // list.
        return dataSet.size();
    }

    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {

    }

    @Override
    public void requestEndedWithError(String error, int errorCode) {

    }
}
