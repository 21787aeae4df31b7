/*
 * Shows a server-side CMS page. onCreate sets the layout, then inititalize finds the content view
 * and queues a POST to user/cms for pageName. setUpToolbar then sets the toolbar title from
 * titleId. When the reply has code 200, its Cms title replaces that toolbar text and its HTML
 * content is rendered into tvContent.
 */
package com.telsatra.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsatra.R;
import com.telsatra.utils.Constants;
import com.telsatra.webservice.volley.VolleySetup;
import com.telsatra.webservice.volley.VolleyStringRequest;
import com.telsatra.widgets.CustomTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsOfServiceActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    CustomTextView tvTitle, tvContent;
    ImageView ivBack;
    // The cms page shown and its title; PrivacyPolicyActivity and ReachusActivity show others.
    protected String pageName = "termsofservice";
    protected int titleId = R.string.terms_of_service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_terms_of_service);
        // Queues the request before the toolbar views are found; the response handler writes
        // tvTitle, so setUpToolbar must have run by the time a reply is delivered.
        inititalize();
        setUpToolbar();
    }

    private void getPageContent() {
        String url = Constants.BASE_URL + "user/cms";
        showProgressDialog();

        VolleyStringRequest mRequest = new VolleyStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                if (response != null) {

                    try {
                        JSONObject object = new JSONObject(response);
                        // Any other code leaves the title from titleId in place and the content
                        // view unchanged.
                        if (object.optInt("code") == 200) {
                            tvTitle.setText(object.optJSONObject("Cms").optString("title"));
                            // Html.fromHtml turns the page's markup into styled text.
                            tvContent.setText(Html.fromHtml(object.optJSONObject("Cms").optString("content")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // The snackbar is anchored on tvContent, which inititalize sets before the request
                // starts.
                showSnackBar(tvContent, getString(R.string.something_went_wrong));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // pageName selects which CMS page the server returns.
                params.put("pagename", pageName);
                params.put("encrypted_data", Constants.encode("0"));
                return params;
            }
        };
        VolleySetup.getRequestQueue().add(mRequest);
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);

        ivBack.setOnClickListener(this);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(titleId));
    }

    private void inititalize() {
        tvContent = (CustomTextView) findViewById(R.id.tvContent);
        getPageContent();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the transition set in onCreate and plays the reverse as the screen leaves.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
