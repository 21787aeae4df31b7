/*
 * Runs the app once from its launcher intent and follows the chain of activities it opens without
 * input. Each activity is set up, and the main looper is idled until it starts another one or
 * three seconds pass. Its visible texts and a PNG of its window are then written, and the next
 * intent takes its place. The chain ends when an activity starts nothing in time.
 */
package com.telsatra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would (README, Start the app): the API stand-in on localhost:8080, the
 * manifest's launcher activity, then each activity the app opens by itself. Prints each one's class
 * and texts and saves a PNG of it under target/screens/. Not a test: run main().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Turns off Robolectric's preinstrumented Android jars before the run starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit status is 0 only when the run succeeded; failure traces are already printed to
        // stderr.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The API server is started before the first activity is built.
        ApiServer.start(8080);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // An installed app is signed; SplashActivity reads its signature.
        shadowOf(pm).getInternalMutablePackageInfo("com.telsatra").signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        Intent intent = pm.getLaunchIntentForPackage("com.telsatra");
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int n = 1; intent != null; n++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Activity activity = controller.get();
            // Cleared so the polling loop runs and, if this activity starts nothing, the outer
            // loop ends.
            intent = null;
            // Polls every 20 ms for up to 3000 ms of wall time, idling the main looper so queued
            // work runs, and stops at the first started intent.
            for (long end = System.currentTimeMillis() + 3000; intent == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // Files are numbered in launch order; a first activity of class SplashActivity, for
            // example, gives 1-SplashActivity.png.
            show(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
            if (intent != null) {
                // Only an activity that started another is paused and stopped; the last one stays
                // resumed.
                controller.pause().stop();
            }
        }
    }

    private static void show(Activity activity, File png) {
        System.out.println(activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        try {
            // A decor with zero width or height makes createBitmap throw; that, and any failure
            // drawing or writing the file, is caught and printed, so the run goes on without the
            // picture.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + png);
        } catch (Exception | LinkageError e) {
            System.out.println("  (no picture: " + e + ")");
        }
    }

    private static void printTexts(View view) {
        // A view that is not shown is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the text, or the hint when the text is empty and a hint exists.
            if (text.getText().length() > 0) {
                System.out.println("  \"" + text.getText() + "\"");
            } else if (text.getHint() != null) {
                System.out.println("  hint: \"" + text.getHint() + "\"");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
