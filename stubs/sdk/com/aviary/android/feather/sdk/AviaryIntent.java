// Stand-in for the Aviary SDK's AviaryIntent (with its Builder): the Intent it builds opens the
// stand-in editor com.aviary.android.feather.sdk.FeatherActivity on the picture given to setData.
package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AviaryIntent {
    private AviaryIntent() {
    }

    public static class Builder {
        private final Context context;
        private Uri data;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(Uri data) {
            this.data = data;
            return this;
        }

        public Intent build() {
            return new Intent(context, FeatherActivity.class).setData(data);
        }
    }
}
