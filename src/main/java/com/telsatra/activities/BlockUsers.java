/*
 * Shows the current user's block list. onCreate sets up a vertical RecyclerView and the toolbar,
 * then posts the user id to the "user/blocklist" endpoint through VolleyRequest, with this
 * activity as the listener. VolleyRequest reports back through requestStarted, requestCompleted
 * and requestEndedWithError, which show or hide the progress dialog. A reply tagged
 * "api_users_Executinglist" is parsed by UserDataParser into UserModel items, which are shown
 * through BlockListAdapter.
 */
package com.telsatra.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.telsatra.R;
import com.telsatra.RecipesApp;
import com.telsatra.adapter.BlockListAdapter;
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
import org.xmlpull.v1.XmlPullParserException;

public class BlockUsers extends BaseActivity implements View.OnClickListener, VolleyRequest.ResponseListener {

    Toolbar toolbar;
    ImageView ivBack;
    CustomTextView tvToolbarTitle;
    CustomTextView tvSkip;
    RecyclerView rvUsers;
    ImageView rightIcon;
    UserModel model;
    List<UserModel> dataSet;
    VolleyRequest.ResponseListener responseListener;
    int getCount;
    String count;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.acitvity_followers_followings);
        // Must be set before getUSersList, which passes this field to VolleyRequest as the
        // callback target.
        responseListener=this;
        // Runs before the request so rvUsers is set by the time any callback uses it.
        initialize();
        setUpToolbar();
        getUSersList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);

    }

    private void initialize() {
        rvUsers = (RecyclerView) findViewById(R.id.rvUsersList);
        rvUsers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

    }

    public void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvToolbarTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvToolbarTitle.setText("Block Users");
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);


    }

    private void getUSersList() {
        final String url = Constants.BASE_URL + "user/blocklist";

        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        params.put("userid", String.valueOf(RecipesApp.getInstance().getUserId()));
        // Sends the user id both as plain text and in the form returned by Constants.encode.
        params.put("encrypted_data",Constants.encode(String.valueOf(RecipesApp.getInstance().getUserId())));

        // The last argument is the request key, and requestCompleted compares it to decide how to
        // parse the reply.
        VolleyRequest.postRequest(this, url, params, headers, responseListener,"api_users_Executinglist");

    }

    @Override
    public void onClick(View view) {
        // Only the toolbar back icon registers this listener, so every click routed here goes
        // back.
        onBackPressed();
    }

    @Override
    public void requestStarted() {
        showProgressDialog();
    }

    @Override
    public void requestCompleted(String response, String key) throws XmlPullParserException {
        // dataSet is reset on every reply. If parsing throws JSONException, the list stays empty,
        // the adapter is not replaced, and the dialog is still hidden below.
        dataSet = new ArrayList<>();
        if (key.equals("api_users_Executinglist")) {
            UserDataParser dataParser = new UserDataParser(response);
            try {
                dataSet = dataParser.parseBlockList();
                final BlockListAdapter adapter = new BlockListAdapter(this, dataSet);
                rvUsers.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        hideProgressDialog();
    }

    @Override
    public void requestEndedWithError(String message, int code) {
        hideProgressDialog();
        // Anchors the error snackbar to the list view, which exists once initialize has run.
        showSnackBar(rvUsers, message);
    }
}
