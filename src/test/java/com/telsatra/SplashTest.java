package com.telsatra;

import com.telsatra.activities.MainActivity;
import com.telsatra.activities.SplashActivity;
import com.telsatra.activities.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SplashTest extends AppTestBase {

    @Test
    public void newUserGoesFromSplashToWelcome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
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
}
