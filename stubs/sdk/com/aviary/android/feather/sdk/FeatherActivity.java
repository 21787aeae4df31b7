// Stand-in for the Aviary SDK's photo editor activity: no editing is rebuilt. It shows nothing
// and finishes at once, returning the picture it was given, unchanged, as the edited result
// (RESULT_OK with the same Uri as the result Intent's data, which callers read with getData());
// RESULT_CANCELED when it was given no picture. Declared in the manifest under this name.
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class FeatherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri picture = getIntent().getData();
        if (picture == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().setData(picture));
        }
        finish();
    }
}
