/*
 * Shows the signed-in user's notifications in a paged list, fetching LIMIT rows at a time from the
 * user/notifications endpoint. The first page comes from an inline Volley request in
 * getUSersListNew. Later pages go through getUSersList and VolleyRequest, whose replies arrive in
 * requestCompleted or requestEndedWithError. Each first-page handler builds a
 * NotificationFollowingAdapter over dataSet and installs a load-more listener. That listener
 * appends a null progress row, advances START and asks for the next page unless isLast is "y".
 * START, isLast, isLoadMore and shouldShowProgress are shared fields that link each request to the
 * callback that handles its reply.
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

public class YouNotificationFragment extends BaseFragment implements VolleyRequest.ResponseListener {

    /**
     * The same list object is handed to the adapter, so every add or remove here must be followed
     * by an adapter notify call; a parsed first page replaces it wholesale.
     */
    List<NotificationModel> dataSet;
    RecyclerView rvUsers;
    CustomTextView tvNoData;
    MainActivity mainActivity;
    VolleyRequest.ResponseListener responseListener;
    NotificationFollowingAdapter adapter;
    /**
     * Row offset sent as "start"; it moves up by LIMIT before each next-page request and back down
     * by LIMIT if that request fails, e.g. 0, then 20, then back to 0.
     */
    int START = 0;
    int LIMIT = 20;
    /**
     * Set from the reply's "islast" field; the load-more listener stops requesting pages only when
     * it equals "y".
     */
    String isLast = "";
    /**
     * Read by requestStarted; getUSersList sets it false for next-page requests so paging does not
     * raise the progress dialog.
     */
    boolean shouldShowProgress = true;
    /**
     * Decides how a reply or error is applied: replace the list and adapter, or strip the progress
     * row and append.
     */
    boolean isLoadMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so the field is not null before the first reply replaces it.
        dataSet = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_following, container, false);
        // Kept so the load-more listener and getUSersList can pass this fragment to VolleyRequest
        // as the callback target.
        responseListener = this;
        initialize(view);
        // initialize runs first because the reply handlers use rvUsers and tvNoData.
        getUSersListNew();
        return view;
    }

    private void getUSersListNew()
    {
        // The first page, also when the view is made again after paging.
        START = 0;
        isLoadMore = false;
        showProgressDialog();
        String url = Constants.BASE_URL + "user/notifications";
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // isLoadMore is read when the reply arrives, not when the request was sent, so the
                // branch follows whatever the latest page request set.
                if (!isLoadMore){
                try {
                    JSONObject objMain = new JSONObject(response);
                    // isLast is taken only from a reply whose "code" is 200; otherwise the old
                    // value stays, and the rows are still parsed below.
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
                     // The list is passed by reference, so rows appended to dataSet later show up
                     // once the adapter is notified.
                     adapter = new NotificationFollowingAdapter(getActivity(), dataSet, "notification_following", mainActivity,rvUsers);
                    rvUsers.setAdapter(adapter);
                    rvUsers.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);
                    adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // placeholder row shows the progress item
                            dataSet.add(null);
                            adapter.notifyItemInserted(dataSet.size() - 1);

                            // When the server has already marked the last page, the progress row
                            // just added is taken out at once and setLoaded unlocks the adapter
                            // without sending a request.
                            if (isLast.equals("y")) {
                                dataSet.remove(dataSet.size() - 1);
                                adapter.setLoaded();
                                adapter.notifyDataSetChanged();
                            } else {
                                // Example: after the first page START goes from 0 to 20, so the
                                // next request asks for 20 rows starting at row 20.
                                START = START + LIMIT;
                                isLoadMore = true;
                                getUSersList(isLoadMore);
                            }
                        }
                    });
                } else {
                    // An empty first page shows the no-data text and installs neither an adapter
                    // nor a load-more listener.
                    rvUsers.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("ERROR AT TRY : ", e +">>>");
                }

                }
                else {


                    UserDataParser parser = new UserDataParser(response);
                    try {
                        // Drops the trailing null progress row; notifyItemRemoved(size) names its
                        // old position, e.g. 21 rows become 20 and position 20 is removed.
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

                hideProgressDialog();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();

            }
        }) {
            // Volley calls getParams to build the POST form body, so START and LIMIT are read at
            // that time, not when the request object is created.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                Map<String, String> headers = new HashMap<>();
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
     * Sends the same form fields as getUSersListNew, tagged with a key that requestCompleted uses
     * to choose first-page or next-page handling.
     */
    private void getUSersList(boolean isLoadMore) {
        String url = Constants.BASE_URL + "user/notifications";
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();

        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("start", String.valueOf(START));
        params.put("limit", String.valueOf(LIMIT));
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

        if (isLoadMore) {
            shouldShowProgress = false;
            VolleyRequest.postRequest(getContext(), url, params, headers, responseListener, "api_users_list_laod_more");
        } else {
            shouldShowProgress = true;


            VolleyRequest.postRequest(getContext(), url, params, headers, responseListener, "api_users_Executinglist");
        }
    }

    private void initialize(View view) {
        tvNoData = (CustomTextView) view.findViewById(R.id.tvNoData);
        rvUsers = (RecyclerView) view.findViewById(R.id.rvUsersList);
        // A vertical, non-reversed list, so appended pages and the progress row appear at the
        // bottom.
        rvUsers.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void requestStarted() {
        if (shouldShowProgress)
            showProgressDialog();
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        // Rebuilds the list like the first-page handler in getUSersListNew, but tags the adapter
        // "notification_you".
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
                     adapter = new NotificationFollowingAdapter(getActivity(), dataSet, "notification_you", mainActivity,rvUsers);
                    rvUsers.setAdapter(adapter);
                    rvUsers.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);
                    adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // placeholder row shows the progress item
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
                } else {
                    rvUsers.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (key.equals("api_users_list_laod_more") && response != null) {
            UserDataParser parser = new UserDataParser(response);
            try {
                isLast = new JSONObject(response).optString("islast");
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

        // Closes the dialog for any key, including a null next-page reply.
        hideProgressDialog();
    }

    @Override
    public void requestEndedWithError(String message, int code) {
        hideProgressDialog();
        // A failed next page undoes its START step, removes the progress row and unlocks the
        // adapter; a failed first page shows the no-data text.
        if (isLoadMore) {
            START = START - LIMIT;
            dataSet.remove(dataSet.size() - 1);
            adapter.notifyItemRemoved(dataSet.size());
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        } else {
            rvUsers.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, otherwise the cast throws; this reference is passed to
        // each adapter.
        mainActivity = (MainActivity) context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        VolleyRequest.cancelAPIRequest();
        super.onDestroyView();
    }


}
