/*
 * Loads the signed-in user's follow notifications from a paged POST endpoint and shows them in a
 * vertical RecyclerView, or a no-data text when the first page is empty. The first page is fetched
 * by getUSersListNew with its own inline Volley listeners. Later pages go through getUSersList and
 * VolleyRequest.postRequest, and their replies come back to requestCompleted, which picks a branch
 * by the request key. Both paths share START, isLast, isLoadMore and dataSet, where a trailing
 * null row stands for a page that is still loading. onAttach must run before a response arrives
 * because the adapter is given mainActivity.
 */
package com.telsatra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.MainActivity;
import com.telsatra.adapter.NotificationFollowingAdapter;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.NotificationModel;
import com.telsatra.parser.UserDataParser;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.webservice.volley.VolleyStringRequest;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as its own VolleyRequest.ResponseListener, so requests sent through
 * VolleyRequest.postRequest report start, success and failure to the three callbacks below.
 */
public class FollowingFragment extends BaseFragment implements VolleyRequest.ResponseListener{

    RecyclerView rvUsers;
    CustomTextView tvNoData;
    NotificationFollowingAdapter adapter;

    /**
     * Set to this in onCreateView and passed to every postRequest call.
     */
    VolleyRequest.ResponseListener responseListener;
    MainActivity mainActivity;
    /**
     * Replaced by the parser's list on each first-page load; the adapter is built on that same
     * list, so the adds and removes done here are what it displays.
     */
    List<NotificationModel> dataSet;

    /**
     * START is the "start" offset sent to the server. It grows by LIMIT per load-more (0, 20, 40,
     * ...) and steps back by LIMIT when a load-more fails.
     */
    int START = 0, LIMIT = 20;
    /**
     * Compared with "y" to stop paging; stays empty until a reply carries "islast".
     */
    String isLast = "";
    /**
     * Read by requestStarted; false for load-more so the list is not covered by the progress
     * dialog.
     */
    boolean shouldShowProgress = true;
    /**
     * Picks the load-more branch in the inline listener and in requestEndedWithError.
     */
    boolean isLoadMore = false;

    int getCount;
    String count;
    String touserId;

    public FollowingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_following, container, false);
        responseListener = this;
        dataSet = new ArrayList<>();
        // Runs before the request so rvUsers and tvNoData exist when the reply is handled.
        initialize(view);
        getUSersListNew();
        return view;
    }


    private void getUSersListNew() {

        // The first page, also when the view is made again after paging.
        START = 0;
        isLoadMore = false;
        showProgressDialog();
        String url = Constants.BASE_URL + "user/followingnotifications";
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The field is read when the reply arrives, not when the request was sent.
                        if(isLoadMore == false) {

                            try {
                                JSONObject objMain = new JSONObject(response);
                                // islast is taken only from a reply with code 200; otherwise
                                // isLast keeps its previous value. A JSON error is only logged and
                                // parsing still goes on.
                                if (objMain.optInt("code") == 200) {
                                    isLast = objMain.optString("islast");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            UserDataParser parser = new UserDataParser(response);
                            try {
                                // The old list is dropped; a new adapter is made below on each
                                // first page that has rows.
                                dataSet = parser.parseNotificationFollowings();
                                if (dataSet.size() > 0) {
                                    adapter = new NotificationFollowingAdapter(getActivity(), dataSet, "notification_following", mainActivity, rvUsers);
                                    rvUsers.setAdapter(adapter);
                                    rvUsers.setVisibility(View.VISIBLE);
                                    tvNoData.setVisibility(View.GONE);
                                } else {
                                    rvUsers.setVisibility(View.GONE);
                                    tvNoData.setVisibility(View.VISIBLE);
                                }

                                // no adapter exists when the first page came back empty
                                if (adapter != null) {
                                    adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                        @Override
                                        public void onLoadMore() {
                                            // A null row is appended as the loading row and
                                            // announced at its index, e.g. 20 rows put the null at
                                            // index 20.
                                            dataSet.add(null);
                                            adapter.notifyItemInserted(dataSet.size() - 1);

                                            // On the last page the loading row is taken out again
                                            // and setLoaded lets the adapter call onLoadMore
                                            // later.
                                            if (isLast.equals("y")) {
                                                dataSet.remove(dataSet.size() - 1);
                                                adapter.setLoaded();
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                // Otherwise the offset moves to the next page (0
                                                // becomes 20) and the reply comes back to
                                                // requestCompleted under the load-more key.
                                                START = START + LIMIT;
                                                isLoadMore = true;
                                                getUSersList(isLoadMore);
                                            }
                                        }
                                    });
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                                Log.d("ERROR AT TRY : ", e + ">>>");
                            }



                        }
                        else{
                            UserDataParser parser = new UserDataParser(response);
                            try {
                                // parsing json
                                dataSet.remove(dataSet.size() - 1);
                                adapter.notifyItemRemoved(dataSet.size());
                                adapter.notifyDataSetChanged();
                                dataSet.addAll(parser.parseNotificationFollowings());
                                adapter.notifyItemInserted(dataSet.size());
                                adapter.setLoaded();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs after either branch, also after a caught parse error.
                        hideProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed first page only closes the dialog; the views keep their state.
                hideProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> headers = new HashMap<String, String>();
                params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                params.put("start", String.valueOf(START));
                params.put("limit", String.valueOf(LIMIT));
                params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                return params;
            }
        };
        VolleySetup.getRequestQueue().add(mRequest);

    }


    /**
     * Sends the same four parameters as getUSersListNew. The key chosen here decides which branch
     * of requestCompleted handles the reply. The parameter hides the field of the same name.
     */
    private void getUSersList(boolean isLoadMore) {
        String url = Constants.BASE_URL + "user/followingnotifications";
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();

        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("start", String.valueOf(START));
        params.put("limit", String.valueOf(LIMIT));
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

        // shouldShowProgress must be set before postRequest, because requestStarted reads it.
        if (isLoadMore) {
            shouldShowProgress = false;
            VolleyRequest.postRequest(getContext(), url, params, headers,
                    responseListener, "api_users_list_laod_more");
        } else {
            shouldShowProgress = true;
            VolleyRequest.postRequest(getContext(), url, params, headers,
                    responseListener, "api_users_Executinglist");
        }

    }

    private void initialize(View view) {
        tvNoData = (CustomTextView) view.findViewById(R.id.tvNoData);
        rvUsers = (RecyclerView) view.findViewById(R.id.rvUsersList);
        // Vertical, not reversed, so new pages appear below the current rows.
        rvUsers.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void requestStarted() {
        if (shouldShowProgress) {
            showProgressDialog();
        }
    }

    /**
     * After getting users list
     **/
    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {

        // Handles a first page the same way as the inline listener in getUSersListNew, including
        // building the adapter and its load-more listener.
        if (key.equals("api_users_Executinglist")) {

            try {
                JSONObject objMain = new JSONObject(response);
                if (objMain.optInt("code") == 200) {
                    isLast = objMain.optString("islast");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            UserDataParser parser = new UserDataParser(response);
            try {
                dataSet = parser.parseNotificationFollowings();
                if (dataSet.size() > 0) {
                    adapter = new NotificationFollowingAdapter(getActivity(), dataSet,"notification_following", mainActivity, rvUsers);
                    rvUsers.setAdapter(adapter);
                    rvUsers.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);
                } else {
                    rvUsers.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                }

                // no adapter exists when the first page came back empty
                if (adapter != null) {
                    adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            dataSet.add(null);
                            adapter.notifyItemInserted(dataSet.size() - 1);

                            if (isLast.equals("y")) {
                                dataSet.remove(dataSet.size() - 1);
                                adapter.setLoaded();
                                adapter.notifyDataSetChanged();
                            } else {
                                START = START + LIMIT;
                                isLoadMore = true;
                                getUSersList(isLoadMore);
                            }
                        }
                    });
                }

            } catch (JSONException e) {

                e.printStackTrace();
                Log.d("ERROR AT TRY : ", e + ">>>");
            }

        } else if (key.equals("api_users_list_laod_more")) {
            if (response != null) {
                UserDataParser parser = new UserDataParser(response);
                try {
                    // Unlike the first page, islast is read here whatever the code is. A missing
                    // key gives "" through optString, so paging goes on until "y" arrives.
                    isLast = new JSONObject(response).optString("islast");
                    // parsing json
                    dataSet.remove(dataSet.size() - 1);
                    adapter.notifyItemRemoved(dataSet.size());
                    adapter.notifyDataSetChanged();
                    dataSet.addAll(parser.parseNotificationFollowings());
                    adapter.notifyItemInserted(dataSet.size());
                    // Clears the adapter's loading state so the next scroll can fire onLoadMore
                    // again.
                    adapter.setLoaded();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Closes the dialog for every key, also one that matches neither branch.
        hideProgressDialog();
    }

    /**
     * After users list request ended with error
     **/
    @Override
    public void requestEndedWithError(String message, int errorCode) {
        hideProgressDialog();

        // isLoadMore stays true after the first load-more until the first page is loaded again,
        // so later errors take this branch. START steps back so the next scroll asks for the
        // same page.
        if (isLoadMore) {
            // Example: START is 40 after the second load-more and goes back to 20, so the next
            // scroll asks for the same page; the loading row is then removed.
            START = START - LIMIT;
            dataSet.remove(dataSet.size() - 1);
            adapter.notifyItemRemoved(dataSet.size());
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        } else {
            // A failed first page shows the no-data text in place of the list.
            rvUsers.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity; the reference is
        // handed to each adapter.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // cancelAPIRequest is called before super, while the views are still attached.
        VolleyRequest.cancelAPIRequest();
        super.onDestroyView();
    }
}
