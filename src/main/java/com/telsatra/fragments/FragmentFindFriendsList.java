/*
 * Shows one of three user lists in a recycler. The integer given to newInstance picks which one,
 * and onCreate turns it into the request path. onCreateView builds the views and calls getFriends,
 * which posts a paged request; the answer comes back to requestCompleted or requestEndedWithError
 * on this fragment. A first answer replaces dataSet, builds a new adapter and installs a load-more
 * listener. That listener appends a null placeholder, advances start by limit and sets isLoadMore,
 * so the next answer is appended instead. The search box filters the adapter while typing and
 * sends a server search on the keyboard search action.
 */
package com.telsatra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.activities.FindFriendsActivity;
import com.telsatra.adapter.FollowingFromFindFriendAdapter;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.UserModel;
import com.telsatra.parser.UserDataParser;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class FragmentFindFriendsList extends BaseFragment implements VolleyRequest.ResponseListener {

    View rootView;
    RecyclerView rvFriends;
    CustomTextView tvNoFriends;
    /**
     * Holds the list type read from the arguments in onCreate, and stays -1 until then; 0 uses
     * parseData for answers and every other value uses parseSuggestedData.
     */
    int fragmentposition = -1;
    FollowingFromFindFriendAdapter adapter;
    /**
     * When non-null, a non-search getFriends takes its rows from this parser instead of posting a
     * request.
     */
    UserDataParser baseparser;
    /**
     * Serves as the request context and supplies strings and the keyboard service.
     */
    FindFriendsActivity findFriendsActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context!=null){
            // The cast means the host must be a FindFriendsActivity; any other context throws
            // ClassCastException at attach time.
            findFriendsActivity=(FindFriendsActivity)context;
        }
    }

    /**
     * Bundle key under which newInstance stores the list type and onCreate reads it.
     */
    public static String KEY_TYPE = "key_type";
    /**
     * Rows shown by the adapter. While a page request is pending, its last entry is a null
     * placeholder that the page answer or the error path removes.
     */
    List<UserModel> dataSet;

    /**
     * Pass 0, 1 or 2; any other value leaves Api_Url empty.
     */
    public static FragmentFindFriendsList newInstance(int fragmentType) {
        FragmentFindFriendsList fragment = new FragmentFindFriendsList();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set to this in onCreate and passed with every request, so answers arrive in requestCompleted
     * and requestEndedWithError.
     */
    VolleyRequest.ResponseListener responseListener;
    EditText etSearchFriends;
    /**
     * Row offset sent with each request; after two successful load-mores with limit 10 it is 20.
     */
    int start = 0;
    int limit = 10;
    /**
     * Stays empty unless onCreate matches a list type of 0, 1 or 2.
     */
    String Api_Url = "";
    /**
     * Records whether the last posted request was a search. Load-more pages repeat that kind of
     * request, and a 404 only shows a toast when it is true.
     */
    boolean isFromSearch = false;
    /**
     * True only from a scroll-triggered page request until its answer or error. It suppresses the
     * progress dialog and sends the answer to the append branch.
     */
    boolean isLoadMore = false;
    /**
     * Kept so it can be reattached after each page answer or error.
     */
    OnLoadMoreListener loadMoreListener;

    /**
     * Set from each page's "islast" (a first page's only when its code is 200), and "y" stops
     * further paging. Until a page sets it, the value is empty, so a load-more still sends a request.
     */
    String isLast = "";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentFindFriendsList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        // The bundle is used without a null check, so the fragment must be created through
        // newInstance.
        fragmentposition = mBundle.getInt(KEY_TYPE);

        if (fragmentposition == 0) {
            Api_Url = Constants.BASE_URL + "user/list";//allUsets
        } else if (fragmentposition == 1) {
            Api_Url = Constants.BASE_URL + "user/suggestedpeople";
        } else if (fragmentposition == 2) {
            Api_Url = Constants.BASE_URL + "user/popularpeople";
        }

        responseListener = this;
    }

    private LinearLayout parentLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friends_list, container, false);
        initialize(rootView);
        // Loads the first page with an empty search as soon as the views exist, before any user
        // input.
        getFriends("", false);
        return rootView;
    }

    private void initialize(View view) {

        parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
        tvNoFriends = (CustomTextView) view.findViewById(R.id.tvNoData);
        rvFriends = (RecyclerView) view.findViewById(R.id.rvItems);
        rvFriends.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        etSearchFriends = (EditText) view.findViewById(R.id.fragment_friends_list_et_search_friends);

        // Only the keyboard search action triggers a server search; returning true consumes that
        // action so the default handling does not run.
        etSearchFriends.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getFriends(etSearchFriends.getText().toString(), true);

                    InputMethodManager imm = (InputMethodManager) findFriendsActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard once the search request is on its way.
                    imm.hideSoftInputFromWindow(etSearchFriends.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        etSearchFriends.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters the rows already in the adapter locally on every keystroke, without a
                // request.
                if (adapter != null) {
                    adapter.getFilter().filter(charSequence);
                }
                // Clearing the box calls getFriends as a non-search, which restarts from the first
                // row.
                if (charSequence.length() == 0) {
                    getFriends("", false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etSearchFriends.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On focus loss the typed text is still sent as the search parameter, but through
                // the non-search path, so baseparser takes precedence if set.
                if (!b) {
                    getFriends(etSearchFriends.getText().toString(), false);
                }

            }
        });
    }


    /**
     * Posts a request for limit rows starting at start to Api_Url, or, for a non-search call with
     * baseparser set, refills dataSet from that parser. Posted results arrive later in
     * requestCompleted.
     */
    public void getFriends(String value, boolean isSearch) {
        // Only a load-more asks for a later page; a new list starts from the first row.
        if (!isLoadMore) start = 0;
        // Searches always go to the server, even when baseparser holds data.
        if (isSearch) {
            Map<String, String> params = new HashMap<String, String>();
            Map<String, String> headers = new HashMap<String, String>();
            params.put("start", String.valueOf(start));
            params.put("limit", String.valueOf(limit));
            params.put("search", value);
            params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
            params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
            isFromSearch = isSearch;
            VolleyRequest.postRequest(findFriendsActivity, Api_Url, params, headers, responseListener, "api_get_recipes_home");
        } else {
            try {
                if (baseparser != null) {
                    // For type 0 parseData rows are used when there are any. Otherwise
                    // parseSuggestedData is tried, and when that is empty too nothing changes.
                    if (fragmentposition == 0 && baseparser.parseData().size() > 0) {
                        dataSet.clear();
                        dataSet = baseparser.parseData();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    } else if (baseparser.parseSuggestedData().size() > 0) {
                        dataSet.clear();
                        dataSet = baseparser.parseSuggestedData();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> headers = new HashMap<String, String>();
                    params.put("start", String.valueOf(start));
                    params.put("limit", String.valueOf(limit));
                    params.put("search", value);
                    params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                    params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));
                    isFromSearch = isSearch;
                    VolleyRequest.postRequest(findFriendsActivity, Api_Url, params, headers, responseListener, "api_get_recipes_home");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestStarted() {
        // Page requests skip the progress dialog; first loads and searches show it.
        if (!isLoadMore)
            showProgressDialog();
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        // The dialog is dismissed on every answer, whichever branch follows.
        hideProgressDialog();

        if (isLoadMore) {
            isLoadMore = false;
            // Reattaches the listener that onLoadMore detached while this page was pending.
            adapter.setOnLoadMoreListener(loadMoreListener);
            UserDataParser parser = new UserDataParser(response);
            try {
                // A page answer sets islast whatever its code is.
                isLast = new JSONObject(response).optString("islast");
                // Removes the null placeholder that onLoadMore added as the last item, before the
                // new rows are appended.
                dataSet.remove(dataSet.size() - 1);
                adapter.notifyItemRemoved(dataSet.size());
                adapter.notifyDataSetChanged();
                if (fragmentposition == 0) {
                    dataSet.addAll(parser.parseData());
                } else {
                    dataSet.addAll(parser.parseSuggestedData());
                }
                adapter.notifyItemInserted(dataSet.size());
                adapter.setLoaded();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A first-page answer replaces the whole list instead of appending.
            dataSet = new ArrayList<UserModel>();
            try {
                UserDataParser parser = new UserDataParser(response);

                JSONObject jResponse = new JSONObject(response);
                // islast is taken only from a 200 answer; otherwise it keeps its previous value.
                if (jResponse.optInt("code") == 200) {
                    isLast = jResponse.optString("islast");
                }


                dataSet.clear();
                if (fragmentposition == 0) {
                    dataSet = parser.parseData();//allUsets
                } else {
                    dataSet = parser.parseSuggestedData();
                }


                // An empty result hides the search box and the list and shows a message for the
                // list type. Types 0 and 1 have their own texts; every other type gets the
                // popular-people text.
                if (dataSet.size() == 0) {
                    tvNoFriends.setVisibility(View.VISIBLE);

                    if (fragmentposition == 0) {
                        tvNoFriends.setText(findFriendsActivity.getString(R.string.no_app_friends_available));
                    } else if (fragmentposition == 1) {
                        tvNoFriends.setText(findFriendsActivity.getString(R.string.no_suggested_people_available));
                    } else {
                        tvNoFriends.setText(findFriendsActivity.getString(R.string.no_popular_people_available));
                    }

                    etSearchFriends.setVisibility(View.GONE);
                    rvFriends.setVisibility(View.GONE);
                } else {
                    tvNoFriends.setVisibility(View.GONE);
                    etSearchFriends.setVisibility(View.VISIBLE);
                    rvFriends.setVisibility(View.VISIBLE);
                }

                // A new adapter is built on each first-page answer, so a search or reload drops
                // the previous rows.
                adapter = new FollowingFromFindFriendAdapter(findFriendsActivity, dataSet, rvFriends);
                rvFriends.setAdapter(adapter);
                adapter.setOnLoadMoreListener(loadMoreListener = new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Appends a null row as the placeholder for the coming page and announces
                        // it at index size-1.
                        dataSet.add(null);
                        adapter.notifyItemInserted(dataSet.size() - 1);
                        // Once the server has reported the last page, the placeholder is withdrawn
                        // at once and no request is sent.
                        if (isLast.equals("y")) {
                            dataSet.remove(dataSet.size() - 1);
                            adapter.setLoaded();
                            adapter.notifyDataSetChanged();
                        } else {
                            // Example: after the first page start is 0, so the first scroll to the
                            // end asks for start 10 with limit 10.
                            start = start + limit;
                            isLoadMore = true;
                            // Repeats the current kind of request with the box's present text.
                            getFriends(etSearchFriends.getText().toString(), isFromSearch);
                            // Detached so that further scrolling cannot fire another request while
                            // this page is pending; the answer attaches it again.
                            adapter.setOnLoadMoreListener(null);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestEndedWithError(String error, int errorCode) {
        hideProgressDialog();

        // A failed load-more drops its placeholder and steps start back, so the next scroll asks
        // for the same page; the rows already loaded stay. getString needs the fragment attached,
        // so any other error that arrives after detach is ignored.
        if (isLoadMore) {
            isLoadMore = false;
            start = start - limit;
            dataSet.remove(dataSet.size() - 1);
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
            adapter.setOnLoadMoreListener(loadMoreListener);
        } else if (isAdded()) {
            if (fragmentposition == 0) {
                tvNoFriends.setText(getString(R.string.no_app_friends_available));
            } else if (fragmentposition == 1) {
                tvNoFriends.setText(getString(R.string.no_suggested_people_available));
            } else {
                tvNoFriends.setText(getString(R.string.no_popular_people_available));
            }
            tvNoFriends.setVisibility(View.VISIBLE);
            rvFriends.setVisibility(View.GONE);
            // A 404 on a search also shows a toast on top of the empty-list message.
            if (isFromSearch && errorCode == 404) {
                showToast("No user found");
            }
        }
    }
}
