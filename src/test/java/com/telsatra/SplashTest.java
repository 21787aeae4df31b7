/*
 * Checks where SplashActivity sends a user. With no saved login, or with a saved social login the
 * server does not know, it goes to WelcomeActivity. A signed-in account goes to MainActivity. Once
 * the server is stopped, nothing is started and the splash just finishes.
 */
package com.telsatra;

import com.telsatra.activities.MainActivity;
import com.telsatra.activities.SplashActivity;
import com.telsatra.activities.WelcomeActivity;
import com.telsatra.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    @Test
    public void newUserGoesFromSplashToWelcome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash navigates asynchronously, so the test waits for the first started activity
        // before checking its class.
        waitUntil(() -> nextStarted(splash) != null);
        assertEquals(WelcomeActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void returningUserGoesFromSplashToMain() throws Exception {
        signInAs(signUp("ana"), "ana");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> nextStarted(splash) != null);
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void savedSocialLoginWithoutAccountGoesToWelcomeAndNetworkErrorClosesTheSplash() {
        RecipesApp.pref.edit().putString(Constants.LOGIN_WITH, Constants.LOGIN_FACEBOOK)
                .putString(Constants.SOCIAL_ID, "fb-gone").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> nextStarted(splash) != null);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // With the API server down, the splash starts no activity and finishes itself.
        server.stop();
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(offline::isFinishing);
        assertNull(nextStarted(offline));
    }
}
