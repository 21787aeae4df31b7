// Stand-in for the Facebook SDK's ShareDialog: it opens nothing. show() records the content as
// getLastShared() and hands it to the listener set with setListener, which a test or run reads.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    /** Test/run hook: told of every share. */
    public interface Listener {
        void onShare(Activity activity, ShareLinkContent content);
    }

    private static Listener listener;
    private static ShareLinkContent lastShared;

    public static synchronized void setListener(Listener l) {
        listener = l;
    }

    public static synchronized ShareLinkContent getLastShared() {
        return lastShared;
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void show(ShareLinkContent content) {
        Listener l;
        synchronized (ShareDialog.class) {
            lastShared = content;
            l = listener;
        }
        if (l != null) {
            l.onShare(activity, content);
        }
    }
}
