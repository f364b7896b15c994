/*
 * Checks where the splash screen leads: to sign-up when no user is stored, and to the main screen
 * when a signed-in seed user is stored first. afterSplash runs the splash, advances the main
 * looper by one second so its delayed hand-off can run, and returns the class name of the screen
 * it started.
 */
package com.tornedex.volantparcel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTest {

    private static String afterSplash() {
        Activity splash = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return nextStarted(splash).getComponent().getClassName();
    }

    @Test
    public void splashOpensSignInWithoutAStoredUser() {
        assertEquals(SignUpActivity.class.getName(), afterSplash());
    }

    @Test
    public void splashOpensTheMainScreenForAStoredUser() {
        storeSignedInUser(seedUser(7));
        assertEquals(MainActivity.class.getName(), afterSplash());
    }
}
