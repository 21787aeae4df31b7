// Stand-in for the Aviary SDK's photo editor activity: no editing is rebuilt. It shows nothing
// and finishes, returning the picture it was given, unchanged, as the edited result (RESULT_OK
// with a Uri as the result Intent's data, which callers read with getData()); RESULT_CANCELED when
// it was given no picture or could not read it. A local picture (file, content Uri or path) comes
// back as the same Uri, at once in onCreate. The real editor saves its output as a local file, so
// a remote (http or https) picture is first copied into the cache directory, off the main thread,
// and that copy's path comes back as a Uri, the way the app itself hands local pictures to the
// editor (Uri.parse(path)). Declared in the manifest under this name.
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FeatherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri picture = getIntent().getData();
        if (picture == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else if ("http".equals(picture.getScheme()) || "https".equals(picture.getScheme())) {
            final File out = new File(getCacheDir(), "aviary-" + System.currentTimeMillis() + ".png");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean copied = false;
                    try (InputStream in = new URL(picture.toString()).openStream();
                         OutputStream os = new FileOutputStream(out)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            os.write(buffer, 0, n);
                        }
                        copied = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final boolean ok = copied;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                setResult(RESULT_OK, new Intent().setData(Uri.parse(out.getPath())));
                            } else {
                                setResult(RESULT_CANCELED);
                            }
                            finish();
                        }
                    });
                }
            }).start();
        } else {
            setResult(RESULT_OK, new Intent().setData(picture));
            finish();
        }
    }
}
