/*
 * Checks how Splash routes. launch builds Splash, asserts it starts nothing at once, advances the
 * main looper 3 s and returns the intent it then started. FtutoTest and TsugiTest reuse launch to
 * enter the app the same way. The test shows that the "firsttime" flag in the "Inner" preferences
 * decides between the tutorial and Tsugi.
 */
package com.torrotix.voicx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** Launches Splash as the launcher does and returns the activity it routes to after 3 s. */
    static Intent launch() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The routing is delayed, so no intent exists until the paused main looper is advanced.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash routed to " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void routesToTutorialOnFirstRunAndToTsugiOnceSeen() {
        assertEquals(Ftuto.class.getName(), launch().getComponent().getClassName());
        RuntimeEnvironment.getApplication().getSharedPreferences("Inner", Context.MODE_PRIVATE)
                .edit().putBoolean("firsttime", false).commit();
        assertEquals(Tsugi.class.getName(), launch().getComponent().getClassName());
    }
}
