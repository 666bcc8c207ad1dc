/*
 * Checks under Robolectric that the splash screen starts nothing at first and starts the login
 * screen once the main looper has run 300 ms of delayed work.
 */
package com.valtavel.ems.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valtavel.ems.Login.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void opensLoginScreenAfterItsDelay() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Runs the work posted for the next 300 ms, so the check below passes only if the splash's
        // delay is no longer than that.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
    }
}
