/*
 * Shows the web page named by the "url" extra in an in-app WebView, under a toolbar titled with
 * the app name. The toolbar's back arrow and the Back key both end in onBackPressed. That method
 * pops normally, or, when a FROM_SCREEN extra was given, starts MainActivity and finishes this
 * screen.
 */
package com.telsatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.telsatra.R;
import com.telsatra.utils.Constants;
import com.telsatra.widgets.CustomTextView;

/**
 * Shows the page of the "url" extra. Opened from a notification (FROM_SCREEN set), Back goes to
 * MainActivity, since nothing of the app lies beneath.
 */
public class RecipesWebviewActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    CustomTextView tvTitle;
    ImageView ivBack;
    WebView webView;
    /**
     * Stays empty unless the FROM_SCREEN extra is present; onBackPressed treats any non-empty
     * value the same way, whatever its text.
     */
    String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation; onPause plays the matching exit pair when this screen leaves.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_recipes_webview);
        if (getIntent().getStringExtra(Constants.FROM_SCREEN) != null) {
            from = getIntent().getStringExtra(Constants.FROM_SCREEN);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (CustomTextView) toolbar.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.app_name));
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View view) {
        // The toolbar arrow is the only view given this listener, so every click here means back.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (!from.isEmpty()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
