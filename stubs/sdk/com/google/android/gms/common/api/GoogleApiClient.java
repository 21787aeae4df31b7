// Stand-in for Google Play services' GoogleApiClient (with its Builder): no Play services
// connection is made and the APIs added are not kept; the client keeps its Context, from which
// GoogleSignInApi.getSignInIntent opens the stand-in sign-in activity. connect() does nothing.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public class GoogleApiClient {

    /** Never called by the stand-in: it does not fail to connect. */
    public interface OnConnectionFailedListener {
    }

    private final Context context;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
