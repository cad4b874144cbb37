/*
 * Runs the banner end to end under Robolectric against a local AdServer that answers from a
 * message file. Each test writes the messages, builds the view inside an activity, waits on real
 * threads for fetches to end, and then drains the main looper to run posted UI work. The delay of
 * the pending refresh is read through the private refreshTask field, and the results through the
 * list that the Reporter listener fills.
 */
package com.mm1373230273.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.torrotix.voicx.Splash;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled on the main thread by the Reporter listener, so it is read only after await has
     * drained the looper.
     */
    final List<Boolean> results = new ArrayList<>();
    AdServer server;
    BannerAdView1373230273 banner;

    /** Starts the stand-in with msgs (' for ", PORT for its port) and points the SDK at it. */
    void serve(String... msgs) throws Exception {
        Path file = Files.createTempFile("messages", ".txt");
        server = AdServer.start(0, file);
        List<String> lines = new ArrayList<>();
        for (String m : msgs) {
            lines.add(m.replace('\'', '"').replace("PORT", "" + server.port()));
        }
        Files.write(file, lines);
        // Saved before the banner exists, so its first fetch already goes to this server instead
        // of the manifest's address.
        SdkSettings.saveHost(host(), app);
        // This call also creates Reporter.handler on the main looper.
        Reporter.setListener(results::add);
    }

    String host() {
        return "http://127.0.0.1:" + server.port() + "/";
    }

    void showBanner() {
        // setup takes the activity to resumed, so the banner gets a window and its detach later
        // runs stop.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new BannerAdView1373230273(activity);
        activity.setContentView(banner);
    }

    @After
    public void stop() {
        // Removing the view detaches it, which unregisters the receiver and cancels the timer, so
        // no timer thread keeps fetching into the next test.
        if (banner != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        server.stop();
    }

    /** Polls for up to 8 s, then runs the main looper's posts. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 20 ms make the 8 s limit.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    long count(String action) {
        // Counts the requests whose form field "action" equals the given value.
        return server.requests.stream().filter(r -> action.equals(r.get("action"))).count();
    }

    /** Waits until the n-th message fetch has ended. */
    void fetched(int n) throws InterruptedException {
        // The request count rises before the fetch ends, so this also waits for fetchThread to be
        // cleared.
        await(() -> count("getmessage") == n && banner.fetchThread == null);
    }

    /** Runs the started service intent as the host would; the stand-in gets its tracking call. */
    void track(String creativeId) throws InterruptedException {
        // Robolectric records startService calls without running them; this takes the next
        // recorded one.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(Service1373230273.class, intent).create().startCommand(0, 1);
        await(() -> server.requests.stream().anyMatch(r -> "tracking".equals(r.get("action"))
                && Objects.equals(creativeId, r.get("creativeid"))));
    }

    /** ms until the scheduled refresh. */
    long due() throws Exception {
        Field f = BannerAdView1373230273.class.getDeclaredField("refreshTask");
        f.setAccessible(true);
        // scheduledExecutionTime minus now gives the time left before the refresh runs.
        return ((TimerTask) f.get(banner)).scheduledExecutionTime() - System.currentTimeMillis();
    }

    void assertDue(long ms) throws Exception {
        long due = due();
        // This allows up to 10 s spent since scheduling; for 45000, the remaining time must be
        // above 35000 and at most 45000.
        assertTrue(due + " for " + ms, due <= ms && due > ms - 10000);
    }

    @Test
    public void bannerAndImageMessagesAreShownSavedScheduledTrackedAndReported() throws Exception {
        // The test expects nextmessagecheck 45 as a delay of 45000 ms, and a reply's host, here
        // ending in /sdk, to replace the saved address.
        serve("{'adchannel':'banner','messageid':'26','creativeid':'c26','bannerurl':'http://127.0.0.1/b.html',"
                        + "'nextmessagecheck':'45','host':'http://127.0.0.1:PORT/sdk'}",
                "{'adchannel':'bannerimage','messageid':'27','creativeid':'c27','bannerimageurl':'http://127.0.0.1/i.png',"
                        + "'bannerwidth':'320','bannerheight':'50','nextmessagecheck':'30','host':'http://127.0.0.1:PORT/'}");
        showBanner();
        fetched(1);
        assertEquals("http://127.0.0.1/b.html", shadowOf(banner).getLastLoadedUrl());
        assertEquals(host() + "sdk", SdkSettings.getHost(app));
        assertDue(45000);
        track("c26");
        // Reloads by hand instead of waiting out the 45 s refresh.
        banner.reloadAd();
        fetched(2);
        String page = shadowOf(banner).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<img src=\"http://127.0.0.1/i.png\" width=\"320\" height=\"50\"/>"));
        assertEquals(host(), SdkSettings.getHost(app));
        assertDue(30000);
        track("c27");
        // One true for each message that was shown.
        assertEquals(List.of(true, true), results);
    }

    @Test
    public void missingKeysUnshownChannelBadJsonNoEntityAndServerDownRescheduleAndReportFalse() throws Exception {
        serve("{'adchannel':'banner','bannerurl':'http://127.0.0.1/x.html','host':'http://127.0.0.1:PORT/'}",
                "{'adchannel':'banner','messageid':'1','bannerurl':'http://127.0.0.1/a.html','nextmessagecheck':'20','host':'http://127.0.0.1:PORT/'}",
                "{'adchannel':'banner','bannerurl':'http://127.0.0.1/x.html','nextmessagecheck':'45'}",
                "{'adchannel':'text','nextmessagecheck':'40','host':'http://127.0.0.1:PORT/'}",
                "{'adchannel':'banner','bannerurl':'http://127.0.0.1/x.html','nextmessagecheck':'45','host'");
        showBanner();
        // The test expects these delays: message 1, lacking nextmessagecheck and messageid, gets
        // 60000 ms and false; message 2 is shown with 20 s; message 3, with no host, keeps 20 s;
        // message 4, with its unshown text channel, takes 40 s; the bad JSON, a sixth fetch past
        // the last message, and the stopped server all keep 40 s and report false.
        long[] due = {60000, 20000, 20000, 40000, 40000, 40000, 40000};
        for (int n = 1; n <= 7; n++) {
            if (n == 7) {
                // With the server stopped before the seventh reload, that request never arrives.
                server.stop();
            }
            if (n > 1) {
                banner.reloadAd();
            }
            int fetches = n;
            // The seventh request never reaches the server, so that round waits only for the fetch
            // to end.
            await(() -> banner.fetchThread == null && (fetches == 7 || count("getmessage") == fetches));
            assertDue(due[n - 1]);
        }
        assertEquals(List.of(false, true, false, false, false, false, false), results);
        // a.html stays loaded because no later message loaded a page.
        assertEquals("http://127.0.0.1/a.html", shadowOf(banner).getLastLoadedUrl());
    }

    /** Touches the banner down at (10, 10), moves by (dx, dy) and lifts. */
    void touch(int dx, int dy) {
        // DOWN is at (10, 10); MOVE and UP are both at the offset.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            int d = action == MotionEvent.ACTION_DOWN ? 0 : 1;
            banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10 + d * dx, 10 + d * dy, 0));
        }
    }

    @Test
    public void tapOpensTheTargetByTypeAndADragOpensNothing() throws Exception {
        String ad = "{'adchannel':'banner','bannerurl':'http://127.0.0.1/b.html','nextmessagecheck':'45','host':'http://127.0.0.1:PORT/',";
        serve(ad + "'adtype':'web','url':'http://127.0.0.1/web'}",
                ad + "'adtype':'market','url':'market://details?id=com.torrotix.voicx'}",
                ad + "'adtype':'call','direct':'true','phonenumber':'5551234'}",
                ad + "'adtype':'sms','direct':'true','phonenumber':'5551234','smsbody':'hi'}",
                ad + "'adtype':'sms','direct':'true'}");
        String[] opened = {Intent.ACTION_VIEW + " http://127.0.0.1/web",
                Intent.ACTION_VIEW + " market://details?id=com.torrotix.voicx",
                Intent.ACTION_DIAL + " tel:5551234", Intent.ACTION_SENDTO + " smsto:5551234 hi"};
        showBanner();
        for (int n = 1; n <= 5; n++) {
            if (n > 1) {
                banner.reloadAd();
            }
            fetched(n);
            // The test expects a move of 31 px along either axis to count as a drag, and a move of
            // 30 px on both axes to count as a tap.
            touch(31, 0);
            touch(0, -31);
            assertNull(shadowOf(app).getNextStartedActivity());
            touch(30, 30);
            Intent i = shadowOf(app).getNextStartedActivity();
            // Message 5 is a direct sms with no number, so prepareClick leaves no Intent.
            if (n == 5) {
                assertNull(i);
            } else {
                // Removing " null" lets intents with no data or no sms_body compare against the
                // shorter expected text.
                assertEquals(opened[n - 1], (i.getAction() + " " + i.getData() + " " + i.getStringExtra("sms_body")).replace(" null", ""));
            }
        }
    }

    @Test
    public void refreshFetchesTheNextMessageTickClearsAnExpiredAdAndInstallReloads() throws Exception {
        String ad = "{'adchannel':'banner','host':'http://127.0.0.1:PORT/',";
        // The test expects message 1's 1 s refresh to fetch message 2 on its own. Message 2
        // expires 3 s later, and the tick clears it and fetches message 3. Message 3, with no
        // nextmessagecheck, is not shown, so the blank page stays.
        serve(ad + "'bannerurl':'http://127.0.0.1/a.html','nextmessagecheck':'1'}",
                ad + "'bannerurl':'http://127.0.0.1/b.html','nextmessagecheck':'60','expirytime':'"
                        + (System.currentTimeMillis() + 3000) + "'}",
                ad + "'bannerurl':'http://127.0.0.1/x.html'}",
                ad + "'bannerurl':'http://127.0.0.1/c.html','nextmessagecheck':'60'}");
        showBanner();
        fetched(1);
        assertEquals("http://127.0.0.1/a.html", shadowOf(banner).getLastLoadedUrl());
        fetched(2);
        assertEquals("http://127.0.0.1/b.html", shadowOf(banner).getLastLoadedUrl());
        fetched(3);
        assertEquals("about:blank", shadowOf(banner).getLastLoadedUrl());
        app.sendBroadcast(new Intent("com.pushbox.action.ACTION_INSTALL"));
        // With reloadOnInstall false, the broadcast starts no fetch, even after 4 s of main-looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(3, count("getmessage"));
        banner.reloadOnInstall = true;
        app.sendBroadcast(new Intent("com.pushbox.action.ACTION_INSTALL"));
        // With reloadOnInstall true, the test expects the reload 3 s after the broadcast: none by
        // 2.9 s, and one by 3.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(3, count("getmessage"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        fetched(4);
        assertEquals("http://127.0.0.1/c.html", shadowOf(banner).getLastLoadedUrl());
    }

    @Test
    public void splashStartsTheSdkWhoseServicePostsATrackingCall() throws Exception {
        // Even with no messages, this saves the host and sets the listener that the tracking call
        // needs.
        serve();
        // Splash's setup is expected to start the SDK; track(null) then waits for a tracking
        // request with no creativeid.
        Robolectric.buildActivity(Splash.class).setup();
        track(null);
    }
}
