/*
 * Drives the tutorial activity under Robolectric. open enters through Splash, so the first-run
 * route is checked every time, then turns the pager. tap clicks the current page's image by
 * finding its fragment under the tag FragmentPagerAdapter gives it. The test checks three things:
 * back before the last page only shows a toast, back on the last page leaves without marking the
 * tutorial done, and a double tap there finishes it and records it, so Splash then routes to
 * Tsugi.
 */
package com.torrotix.voicx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowToast;

/**
 * The toast shadow is swapped so that getView returns a TextView, which the gravity assertion
 * casts to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FtutoTest.ToastView.class)
public class FtutoTest {
    /** A toast with the message view that a device gives apps targeting SDK 29. */
    @Implements(Toast.class)
    public static class ToastView extends ShadowToast {
        /**
         * One view per toast shadow, returned on every call, so settings the app makes on it are
         * what the test reads.
         */
        TextView message = new TextView(RuntimeEnvironment.getApplication());
        @Implementation protected View getView() {
            message.setId(android.R.id.message);
            return message;
        }
    }

    /** Starts the app, which shows the tutorial until it is finished, at the given page. */
    static Ftuto open(int page) {
        Intent next = SplashTest.launch();
        // This fails if the preferences already mark the tutorial as seen, since Splash would then
        // route to Tsugi.
        assertEquals(Ftuto.class.getName(), next.getComponent().getClassName());
        Ftuto f = Robolectric.buildActivity(Ftuto.class, next).setup().get();
        assertEquals(5, f.pager.getAdapter().getCount());
        // false turns off smooth scrolling, so the page changes at once.
        f.pager.setCurrentItem(page, false);
        return f;
    }

    /** Taps the image of the page shown. */
    static void tap(Ftuto f) {
        // FragmentPagerAdapter tags each fragment as "android:switcher:" + pager id + ":" +
        // position.
        f.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + f.pager.getCurrentItem())
                .getView().findViewById(R.id.tutorialImage).performClick();
    }

    static boolean leftForTsugi(Ftuto f) {
        // getNextStartedActivity removes the intent it returns, so each departure can be checked
        // only once.
        Intent next = shadowOf(f).getNextStartedActivity();
        return f.isFinishing() && next.getComponent().getClassName().equals(Tsugi.class.getName());
    }

    @Test
    public void lastPageLeadsOnAndADoubleTapFinishesTheTutorial() {
        Ftuto f = open(0);
        f.onBackPressed();
        assertEquals(f.getString(R.string.en_tutobck), ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ((TextView) ShadowToast.getLatestToast().getView()).getGravity());
        f.pager.setCurrentItem(3, false);
        tap(f);
        tap(f);
        f.onBackPressed();
        // One toast from each back press: page 0, then page 3. The taps on page 3 showed none and
        // did not finish the tutorial.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(f.isFinishing());
        f.pager.setCurrentItem(4, false);
        f.onBackPressed();
        assertTrue(leftForTsugi(f));

        f = open(4); // leaving by back did not finish the tutorial
        tap(f);
        // One tap alone does not finish the tutorial; the second one does.
        assertFalse(f.isFinishing());
        tap(f);
        assertTrue(leftForTsugi(f));
        assertFalse(f.getSharedPreferences("Inner", 0).getBoolean("firsttime", true));
        assertEquals(Tsugi.class.getName(), SplashTest.launch().getComponent().getClassName());
    }
}
