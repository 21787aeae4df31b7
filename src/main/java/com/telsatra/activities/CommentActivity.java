/*
 * Shows the comments for one recipe or moment and lets the user post a new one. onCreate reads an
 * origin key and an item id from the intent, and that key then picks the list and post endpoints,
 * the back-button target and the broadcast action. getCommentListNew fetches pages straight
 * through Volley into the shared dataSet, and the adapter's load-more callback calls it again with
 * a larger START. Posting, and the alternate getCommentsList fetch, go through VolleyRequest with
 * a string key, and requestCompleted sorts the reply by that key. After a post succeeds, a local
 * broadcast carries the caller's index so other screens can update their counts.
 */
package com.telsatra.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.adapter.CommentsAdapter;
import com.telsatra.interfaces.OnLoadMoreListener;
import com.telsatra.model.CommentsModel;
import com.telsatra.parser.CommentsParser;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.VolleyRequest;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.webservice.volley.VolleyStringRequest;
import com.telsatra.widgets.CustomEditText;
import com.telsatra.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class CommentActivity extends BaseActivity implements View.OnClickListener, VolleyRequest.ResponseListener {

    RecyclerView rvComments;
    /**
     * Backing list shared with CommentsAdapter. While a page loads it ends in a null placeholder,
     * which the response and error handlers remove as the last element.
     */
    ArrayList<CommentsModel> dataSet;
    ImageView ivSend;
    CustomEditText etComment;
    private CommentsAdapter adapter;
    /**
     * Set to this in onCreate and passed to VolleyRequest, so its replies come back to
     * requestStarted, requestCompleted and requestEndedWithError.
     */
    private VolleyRequest.ResponseListener responseListener;
    /**
     * Sent as "recipeid" for both recipes and moments. For unlisted origins it is read from the
     * MOMENT_ID extra instead of RECIPE_ID.
     */
    private String strRecipeID = "";
    /**
     * Origin key from the intent. It must be set before initialize runs, because getCommentListNew
     * switches on it right away.
     */
    private String from;
    String strComment = "";
    Toolbar toolbar;
    ImageView ivBack;
    CustomTextView tvTitle;
    /**
     * Caller's list position, passed to the adapter and echoed in the broadcast. It stays -1 for
     * the notification, likepost and comment-notification origins, because those branches do not
     * read it.
     */
    private int index = -1;
    CustomTextView tvNoComments;

    /**
     * Paging offset. Each load-more adds LIMIT, so after two load-mores START is 40 and the server
     * is asked for 20 rows from offset 40.
     */
    private int START = 0;
    private int LIMIT = 20;
    /**
     * False only for the first page, which shows the progress dialog and builds the adapter. The
     * load-more callback sets it true and nothing resets it, so every later response takes the
     * append path.
     */
    boolean isLoadMore = false;
    /**
     * Copy of the server's "islast" field, updated only on code 200. The value "y" stops further
     * paging.
     */
    String isLast = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry animation is set before the layout, and onPause applies the mirrored pair on
        // exit.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_comment);

        setupToolbar();

        // dataSet is created before initialize because initialize starts the first request, whose
        // response appends to it.
        dataSet = new ArrayList<>();
        responseListener = this;

        // Recipe origins read RECIPE_ID and index. Notification, likepost and comment-notification
        // origins read RECIPE_ID only. Any other origin is treated as a moment.
        if (getIntent().getExtras() != null) {
            from = getIntent().getStringExtra(Constants.FROM_SCREEN);
            if (from.equals("recipe") || from.equals("contest")) {
                strRecipeID = getIntent().getStringExtra(Constants.RECIPE_ID);
                index = getIntent().getIntExtra("index", 0);
            } else if (from.equals("recipe_post")) {
                strRecipeID = getIntent().getStringExtra(Constants.RECIPE_ID);
                index = getIntent().getIntExtra("index", 0);
            } else if (from.equals("recipe_tasty")) {
                strRecipeID = getIntent().getStringExtra(Constants.RECIPE_ID);
                index = getIntent().getIntExtra("index", 0);
            } else if (from.equals("notification_following") | from.equals("notification_you") | from.equals("likepost")) {
                strRecipeID = getIntent().getStringExtra(Constants.RECIPE_ID);
            } else if (from.equals("commentpost") | from.equals("commentmomment")) {
                strRecipeID = getIntent().getStringExtra(Constants.RECIPE_ID);
            } else {
                strRecipeID = getIntent().getStringExtra(Constants.MOMENT_ID);
                index = getIntent().getIntExtra("index", 0);
            }
        }

        initialize();
    }

    /**
     * Blanks the default action bar title and uses the custom title view inside the toolbar. The
     * back icon's clicks go to onClick.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText("Comments");
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
    }

    /**
     * Builds the list URL from the origin and posts the paging params. The response is handled one
     * of two ways depending on isLoadMore: the first page builds the adapter, and later pages
     * replace the placeholder row.
     */
    private void getCommentListNew() {

        String strUrl = "";

        // Any unlisted origin uses the moment comment list.
        switch (from) {
            case "recipe":
            case "recipe_post":
            case "recipe_tasty":
            case "likepost":
            case "notification_following":
            case "notification_you":
            case "commentpost":
            case "contest":
                strUrl = Constants.BASE_URL + "recipe/recipecommentlist";
                break;
            case "commentmomment":
                strUrl = Constants.BASE_URL + "recipe/momentcommentlist";
                break;
            default:
                strUrl = Constants.BASE_URL + "recipe/momentcommentlist";
                break;
        }

        // A load-more shows the null placeholder row instead of the dialog.
        if (!isLoadMore) {
            showProgressDialog();
        }

        //creating volley string request
        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JSONObject jResponse = null;
                try {
                    jResponse = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If the body is not valid JSON, jResponse stays null, code becomes 0 and isLast
                // keeps its old value. CommentsParser still gets the raw body below.
                int code = jResponse != null ? jResponse.optInt("code") : 0;
                if (code == 200) {
                    isLast = jResponse.optString("islast");
                }

                // The adapter and its load-more listener are created only when the first page has
                // rows. An empty first page leaves adapter null and paging never starts.
                if (!isLoadMore) {
                    try {
                        CommentsParser parser = new CommentsParser(response);
                        dataSet.addAll(parser.parseData());
                        if (dataSet.size() <= 0) {
                            tvNoComments.setVisibility(View.VISIBLE);
                            rvComments.setVisibility(View.GONE);
                        } else {
                            rvComments.setVisibility(View.VISIBLE);
                            tvNoComments.setVisibility(View.GONE);
                            adapter = new CommentsAdapter(CommentActivity.this, dataSet, rvComments, index, from);
                            rvComments.setAdapter(adapter);

                            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {

                                    // The placeholder is added before the isLast check, so both
                                    // branches below must account for it.
                                    dataSet.add(null);
                                    adapter.notifyItemInserted(dataSet.size() - 1);

                                    // On the last page no request is sent: the placeholder is
                                    // undone at once and setLoaded is called.
                                    if (isLast.equals("y")) {
                                        dataSet.remove(dataSet.size() - 1);
                                        adapter.setLoaded();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // START is raised before the call, because getParams reads
                                        // it when the request is built. For example, 0 becomes 20
                                        // for the second page.
                                        START = START + LIMIT;
                                        isLoadMore = true;
                                        getCommentListNew();
                                    }


                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    CommentsParser parser = new CommentsParser(response);
                    try {
                        // This assumes the last element is the placeholder added in onLoadMore.
                        // With 20 rows plus the placeholder, size drops to 20 and
                        // notifyItemRemoved(20) reports the old last slot.
                        dataSet.remove(dataSet.size() - 1);
                        adapter.notifyItemRemoved(dataSet.size());
                        adapter.notifyDataSetChanged();
                        dataSet.addAll(parser.parseData());
                        adapter.notifyItemInserted(dataSet.size());
                        adapter.setLoaded();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Hides the dialog on both paths. On a load-more it was never shown.
                hideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                if (isLoadMore) {
                    // Drops the placeholder so a failed page leaves only the real rows.
                    dataSet.remove(dataSet.size() - 1);
                    adapter.notifyItemRemoved(dataSet.size());
                    adapter.notifyDataSetChanged();
                }
                if (dataSet.size() <= 0) {
                    tvNoComments.setVisibility(View.VISIBLE);
                    rvComments.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("recipeid", strRecipeID);
                params.put("start", String.valueOf(START));
                params.put("limit", String.valueOf(LIMIT));
                params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
                params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

                return params;
            }
        };

        //adding request to request queue
        VolleySetup.getRequestQueue().add(mRequest);

    }

    /**
     * Alternate fetch through VolleyRequest, with its reply handled in the
     * "api_get_recipe_comments" branch of requestCompleted. Here "recipe_post", "recipe_tasty" and
     * "likepost" fall through to the moment list, unlike in getCommentListNew.
     */
    private void getCommentsList() {

        String strUrl = "";

        if (from.equals("recipe") || from.equals("notification_following") || from.equals("notification_you")
                || from.equals("commentpost") || from.equals("contest")) {
            strUrl = Constants.BASE_URL + "recipe/recipecommentlist";
        } else if (from.equals("commentmomment")) {
            strUrl = Constants.BASE_URL + "recipe/momentcommentlist";
        } else {
            strUrl = Constants.BASE_URL + "recipe/momentcommentlist";
        }

        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();

        params.put("recipeid", strRecipeID);
        params.put("start", String.valueOf(START));
        params.put("limit", String.valueOf(LIMIT));
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

        // Pending requests are cancelled before the new post is queued.
        VolleyRequest.cancelAPIRequest();
        VolleyRequest.postRequest(CommentActivity.this, strUrl, params, headers,
                responseListener, "api_get_recipe_comments");

    }

    /**
     * The layout manager is set before any adapter is attached, and tvNoComments is bound before
     * the request whose handlers toggle it.
     */
    private void initialize() {
        rvComments = (RecyclerView) findViewById(R.id.rvComments);
        tvNoComments = (CustomTextView) findViewById(R.id.no_comment);
        rvComments.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        ivSend = (ImageView) findViewById(R.id.ivSend);
        etComment = (CustomEditText) findViewById(R.id.etComment);
        ivSend.setOnClickListener(this);

        getCommentListNew();
    }


    @Override
    public void onClick(View view) {
        // Back navigation depends on the origin. "commentpost" reopens the recipe detail screen
        // with the id under "recipe_id", "commentmomment" starts MainActivity, and every other
        // origin does a normal back.
        switch (view.getId()) {
            case R.id.ivBack:
                if (from.equals("commentpost")) {
                    Intent intent = new Intent(this, RecipeDetailActivity.class);
                    intent.putExtra(Constants.FROM_SCREEN, "commentpost");
                    intent.putExtra("recipe_id", strRecipeID);
                    startActivity(intent);
                    finish();
                } else if (from.equals("commentmomment")) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    onBackPressed();
                }

                break;

            case R.id.ivSend:

                view.startAnimation(animScaleDown);
                // The trimmed check rejects input that is only whitespace, while postComment sends
                // the text untrimmed.
                if (etComment.getText().toString().trim().isEmpty()) {
                    showToast(getString(R.string.please_enter_comment));
                } else {
                    postComment();
                }
                break;
        }
    }

    private void postComment() {
        // The text is sent as typed, so "  hi " keeps its spaces.
        strComment = etComment.getText().toString();
        if (!strComment.isEmpty()) {
            String strUrl = "";

            // "recipe_post" and "recipe_tasty" post to the recipe endpoint. Unlisted origins post
            // to the moment endpoint.
            if (from.equals("recipe") || from.equals("notification_following") || from.equals("notification_you")
                    || from.equals("contest") || from.equals("commentpost") || from.equals("recipe_post")
                    || from.equals("recipe_tasty") || from.equals("likepost")) {
                strUrl = Constants.BASE_URL + "recipe/recipecomment";
            } else if (from.equals("commentmomment")) {
                strUrl = Constants.BASE_URL + "recipe/momentcomment";
            } else {
                strUrl = Constants.BASE_URL + "recipe/momentcomment";
            }

            Map<String, String> params = new HashMap<>();
            Map<String, String> headers = new HashMap<>();

            params.put("recipeid", strRecipeID);
            params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
            params.put("comment", strComment);
            params.put("encrypted_data", Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

            // The key routes the reply to the post branch of requestCompleted. Unlike
            // getCommentsList, earlier requests are not cancelled here.
            VolleyRequest.postRequest(CommentActivity.this, strUrl, params, headers, responseListener, "api_post_recipe_comments");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }


    /**
     * VolleyRequest callback. The dialog shown here is hidden at the start of requestCompleted or
     * requestEndedWithError.
     */
    @Override
    public void requestStarted() {
        showProgressDialog();
    }

    /**
     * Dispatches on the key given when the request was sent. Any other key is ignored after the
     * dialog is hidden.
     */
    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        hideProgressDialog();
        if (key.equals("api_get_recipe_comments")) {
            // Same empty or non-empty handling as the first page in getCommentListNew, but no
            // load-more listener is attached. For comment-notification origins the list scrolls to
            // its last row.
            CommentsParser parser = new CommentsParser(response);
            try {
                dataSet.addAll(parser.parseData());
                if (dataSet.size() <= 0) {
                    tvNoComments.setVisibility(View.VISIBLE);
                    rvComments.setVisibility(View.GONE);
                } else {
                    rvComments.setVisibility(View.VISIBLE);
                    tvNoComments.setVisibility(View.GONE);
                    adapter = new CommentsAdapter(CommentActivity.this, dataSet, rvComments, index, from);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rvComments.setAdapter(adapter);
                            if (from.equals("commentmomment") || from.equals("commentpost")) {
                                rvComments.scrollToPosition(dataSet.size() - 1);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (key.equals("api_post_recipe_comments")) {
            try {
                JSONObject objMain = new JSONObject(response);
                // Only the user image, comment text and comment id come from the server's
                // "comment" object. The full name and user id come from the app session, and "Now"
                // is a local date label.
                if (objMain.optInt("code") == 200) {
                    JSONObject comment = objMain.optJSONObject("comment");
                    CommentsModel model = new CommentsModel();
                    model.setUserimage(comment.optString("userimage"));
                    model.setFullname(RecipesApp.getInstance().getFullname());
                    model.setComment(comment.optString("comment"));
                    model.setCommentDate("Now");
                    model.setUserID(String.valueOf(RecipesApp.getInstance().getUserId()));
                    model.setCommentID(comment.optString("commentid"));

                    dataSet.add(model);
                    // adapter is still null if the first load returned no rows, so the first
                    // posted comment creates and attaches it.
                    if (adapter == null) {
                        adapter = new CommentsAdapter(CommentActivity.this, dataSet, rvComments, index, from);
                        rvComments.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    if (dataSet.size() > 0) {
                        rvComments.setVisibility(View.VISIBLE);
                        tvNoComments.setVisibility(View.GONE);
                    } else {
                        rvComments.setVisibility(View.GONE);
                        tvNoComments.setVisibility(View.VISIBLE);
                    }
                    // Clears and unfocuses the input, hides the keyboard and scrolls to the new
                    // comment at the end of the list.
                    etComment.setText("");
                    etComment.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                    rvComments.scrollToPosition(dataSet.size() - 1);
                    // Sent only after a code 200 reply, so receivers are told about saved comments
                    // only.
                    sendCommentBroadcast(index);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Picks the broadcast action from the origin. Notification origins also add action "plus".
     * "commentpost", "likepost", "commentmomment" and unlisted origins all use "comment_moment".
     * The given index is attached so the receiver can find the item.
     */
    private void sendCommentBroadcast(int index) {
        Log.d("sender", "Broadcasting message");
        Intent intent = null;
        if (from.equals("recipe")) {
            intent = new Intent("comment");
        } else if (from.equals("recipe_post")) {
            intent = new Intent("comment_post");
        } else if (from.equals("recipe_tasty")) {
            intent = new Intent("comment_tasty");
        } else if (from.equals("notification_following")|| from.equals("notification_you")) {
            intent = new Intent("notification_comment");
            intent.putExtra("action", "plus");
        } else if (from.equals("contest")) {
            intent = new Intent("comment_contest");
        } else {
            intent = new Intent("comment_moment");
        }
        intent.putExtra("index", index);
        // LocalBroadcastManager delivers only inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void requestEndedWithError(String error, int eventType) {
        hideProgressDialog();
        if (dataSet.size() <= 0) {
            tvNoComments.setVisibility(View.VISIBLE);
            rvComments.setVisibility(View.GONE);
        }
    }
}
