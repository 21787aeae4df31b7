package com.telsatra.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in on twitter4j: gets an OAuth request token for the callback URL, shows the
 * authorisation page in a WebView dialog, and when that page goes to the callback URL takes its
 * oauth_verifier, gets the access token and the signed-in User, and hands it to the listener.
 * Network steps run on a background thread; the listener is called on the UI thread. twitter4j's
 * endpoints come from its own configuration (twitter4j.properties or twitter4j.* system
 * properties), read each time Login starts.
 */
public class Twitt_Sharing {

    public interface LoginListner {
        void OnSuccessfulLogin(User user);

        void OnError(Exception ex);

        void OnPreLogin();
    }

    private interface Step {
        void run() throws Exception;
    }

    private final Activity activity;
    private final String consumerKey, consumerSecret, callbackUrl;
    private Twitter twitter;
    private RequestToken requestToken;
    private Dialog authDialog;
    private LoginListner listener;
    private boolean callbackHandled;

    public Twitt_Sharing(Activity activity, String consumerKey, String consumerSecret, String callbackUrl) {
        this.activity = activity;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.callbackUrl = callbackUrl;
    }

    public void Login(LoginListner loginListener) {
        listener = loginListener;
        callbackHandled = false;
        listener.OnPreLogin();
        twitter = new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey(consumerKey)
                .setOAuthConsumerSecret(consumerSecret).build()).getInstance();
        inBackground(() -> {
            requestToken = twitter.getOAuthRequestToken(callbackUrl);
            activity.runOnUiThread(() -> showAuthDialog(requestToken.getAuthorizationURL()));
        });
    }

    private void showAuthDialog(String authorizationUrl) {
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onCallback(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (onCallback(url)) {
                    view.stopLoading();
                }
            }
        });
        authDialog = new Dialog(activity);
        authDialog.setContentView(webView);
        authDialog.setOnCancelListener(d -> listener.OnError(new Exception("Twitter sign-in was cancelled")));
        authDialog.show();
        webView.loadUrl(authorizationUrl);
    }

    /** The authorisation page went to url: if it is the callback, finish the sign-in from it. */
    private boolean onCallback(String url) {
        if (url == null || !url.startsWith(callbackUrl)) {
            return false;
        }
        if (callbackHandled) {
            return true;
        }
        callbackHandled = true;
        authDialog.dismiss();
        String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
        if (verifier == null) {
            listener.OnError(new Exception("Twitter sign-in was denied"));
            return true;
        }
        inBackground(() -> {
            twitter.getOAuthAccessToken(requestToken, verifier);
            User user = twitter.verifyCredentials();
            activity.runOnUiThread(() -> listener.OnSuccessfulLogin(user));
        });
        return true;
    }

    private void inBackground(Step step) {
        new Thread(() -> {
            try {
                step.run();
            } catch (Exception e) {
                activity.runOnUiThread(() -> listener.OnError(e));
            }
        }, "Twitt_Sharing").start();
    }
}
