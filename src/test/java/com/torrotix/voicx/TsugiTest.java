/*
 * Exercises Tsugi, which listens, records and plays back, using Robolectric fakes for the mic,
 * speaker, sensors and dialogs. Each entry in level answers one short-array mic read, and each
 * entry in voice answers one byte-array read. Every AudioTrack write is logged to played and then
 * held on the playing semaphore until the test releases it, so the playing state can be observed.
 * open goes through Splash with the tutorial marked seen and waits for the language's ready
 * status. await pumps the main looper between 10 ms sleeps because the app's audio work runs off
 * the main thread.
 */
package com.torrotix.voicx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.*;
import android.media.AudioTrack;
import android.net.*;
import android.os.*;
import android.view.MotionEvent;
import android.widget.*;
import java.nio.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TsugiTest.RatedTrack.class)
public class TsugiTest {
    /** AudioTrack whose playback rate reads back as set. */
    @Implements(AudioTrack.class)
    public static class RatedTrack extends ShadowAudioTrack {
        /**
         * Holds the last rate set, so played records the rate the app asked for; it is 0 before
         * any set.
         */
        int rate;
        @Implementation protected int native_set_playback_rate(int r) { rate = r; return 0; }
        @Implementation protected int native_get_playback_rate() { return rate; }
    }

    /**
     * Mic amplitudes. In these tests LOUD starts and continues a recording, QUIET ends it, and
     * NOISE is fed while calibrating.
     */
    static final short QUIET = 100, NOISE = 1000, LOUD = 0x3080;
    /** Levels the mic gives the poller's reads (quiet if none) and the recorder's (awaited). */
    final LinkedBlockingQueue<Short> level = new LinkedBlockingQueue<>(), voice = new LinkedBlockingQueue<>();
    final LinkedBlockingQueue<int[]> played = new LinkedBlockingQueue<>(); // rate and bytes of each write
    final Semaphore playing = new Semaphore(0); // holds each write until the test lets it go
    /**
     * Runs on the app's writing thread. It logs the rate and byte count, then blocks up to 5 s on
     * playing, which keeps the app in its playing state while the test checks.
     */
    final ShadowAudioTrack.OnAudioDataWrittenListener out = (tr, b, f) -> {
        played.add(new int[] {tr.getPlaybackRate(), b.length});
        try { playing.tryAcquire(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
    };
    /**
     * Every controller built, so stop can pause them all.
     */
    final List<ActivityController<Tsugi>> opened = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    Tsugi t;

    /** n samples of alternating sign at the next level in q, waiting up to ms for one. */
    static short[] mic(LinkedBlockingQueue<Short> q, long ms, int n) {
        short[] a = new short[n];
        // poll returns null on timeout, which becomes QUIET.
        try { Arrays.fill(a, Optional.ofNullable(q.poll(ms, TimeUnit.MILLISECONDS)).orElse(QUIET)); }
        catch (InterruptedException e) { }
        // Negates odd samples, so n=4 at LOUD gives LOUD, -LOUD, LOUD, -LOUD, a signal swinging
        // around zero.
        for (int i = 1; i < n; i += 2) a[i] = (short) -a[i];
        return a;
    }

    @Before
    public void start() {
        // Short reads never wait (timeout 0). Byte reads wait up to 5 s for a voice entry, so the
        // recorder blocks until the test speaks.
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] a, int o, int n, boolean b) {
                System.arraycopy(mic(level, 0, n), 0, a, o, n);
                return n;
            }
            public int readInByteArray(byte[] a, int o, int n, boolean b) {
                // An n-byte read carries n/2 little-endian 16-bit samples, all at one level apart
                // from sign.
                ByteBuffer.wrap(a, o, n).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(mic(voice, 5000, n / 2));
                return n;
            }
        });
        ShadowAudioTrack.addAudioDataListener(out);
        // Marks the tutorial as seen so Splash routes straight to Tsugi.
        app.getSharedPreferences("Inner", 0).edit().putBoolean("firsttime", false).commit();
    }

    @After
    public void stop() {
        // Lets held writes go and gives a waiting recorder a QUIET read, so the app's threads can
        // end before the next test.
        playing.release(9);
        voice.add(QUIET);
        for (ActivityController<Tsugi> c : opened) c.pause();
        idle(10);
        // The listener list is static on ShadowAudioTrack, so this listener must be removed or
        // later tests would still feed it.
        ShadowAudioTrack.removeAudioDataListener(out);
    }

    /** Starts the app as a returning user does (Splash routes to Tsugi) and waits till it listens. */
    Tsugi open(String lang) throws InterruptedException {
        opened.add(Robolectric.buildActivity(Tsugi.class, SplashTest.launch()).setup());
        t = opened.get(opened.size() - 1).get();
        await(lang + "_ready");
        return t;
    }

    static void idle(int ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    void await(String status) throws InterruptedException { await(() -> status().equals(text(status))); }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 tries 10 ms apart, about 5 s, before failing. Each try first runs queued
        // main-looper tasks so posts from the app's threads reach the views.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail();
    }

    /**
     * Builds resource lookups from names such as lang + "_ready". getIdentifier gives 0 for an
     * unknown name, and getString then throws.
     */
    String text(String name) { return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName())); }

    String status() { return ((TextView) t.findViewById(R.id.textView1)).getText().toString(); }

    /** Asserts the status and, once its fade is done, the logo. */
    void shows(String status, int logo) {
        idle(400);
        assertEquals(text(status), status());
        // Compares the drawable by the resource id it was created from.
        assertEquals(logo, shadowOf(((ImageView) t.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
    }

    /** Says something loud for the given number of reads; returns the rate and size played. */
    int[] speak(int reads) throws InterruptedException {
        // One loud level read starts recording, reads loud voice reads follow, and a QUIET read
        // ends the recording. p is the first write, or null after 5 s.
        level.add(LOUD);
        for (int i = 0; i < reads; i++) voice.add(LOUD);
        voice.add(QUIET);
        int[] p = played.poll(5, TimeUnit.SECONDS);
        // Releasing the held write lets playback end, so the app returns to ready.
        playing.release();
        await("en_ready");
        return p;
    }

    @Test
    public void recordsWhatIsSaidAndPlaysItBack() throws Exception {
        open("en");
        level.add(LOUD);
        await("en_recording");
        shows("en_recording", R.drawable.redlogo);
        voice.add(LOUD); voice.add(LOUD); voice.add(QUIET);
        // Two loud reads play as 8000 bytes and one as 4000, so each kept read adds 4000. Rate
        // 8000 is the seek bar's middle, 5000 + 3000.
        assertArrayEquals(new int[] {8000, 8000}, played.poll(5, TimeUnit.SECONDS));
        shows("en_playing", R.drawable.greenlogo);
        playing.release();
        await("en_ready");
        shows("en_ready", R.drawable.bluelogo);
        AudioTrack first = t.audioTrack;
        level.add(LOUD); // a click: too short to play
        await("en_recording");
        // Quiet at once: the recording is too short, so nothing is written.
        voice.add(QUIET);
        await("en_ready");
        assertTrue(played.isEmpty());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState()); // the last clip's track is let go
        opened.get(0).pause();
        idle(10);
        opened.get(0).resume();
        assertArrayEquals(new int[] {8000, 4000}, speak(1));
        opened.get(0).pause(); // while the clip's track still plays
        idle(10);
        // The track stops even while its write is held on the semaphore.
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, t.audioTrack.getPlayState());
        opened.get(0).resume();
    }

    @Test
    public void pitchFollowsTheSeekBar() throws Exception {
        SeekBar bar = open("en").findViewById(R.id.seekBar1);
        for (float x : new float[] {0.2f, 0.51f}) { // 0.51 is near enough the middle to snap to it
            touch(bar, MotionEvent.ACTION_DOWN, x);
            // The thumb grows while touched and shrinks on release.
            assertEquals(R.drawable.thumbbig, shadowOf(bar.getThumb()).getCreatedFromResId());
            touch(bar, MotionEvent.ACTION_UP, x);
            assertEquals(R.drawable.thumbsmall, shadowOf(bar.getThumb()).getCreatedFromResId());
            // The rate is the progress plus 3000.
            assertEquals(bar.getProgress() + 3000, speak(1)[0]);
        }
        // The snap lands exactly on 5000.
        assertEquals(5000, bar.getProgress());
    }

    static void touch(SeekBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // x is a fraction of the bar's width; y stays at 5.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * bar.getWidth(), 5, 0));
    }

    @Test
    public void shakeDropsTheClipAndCalibratesAgain() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowVibrator vib = shadowOf((Vibrator) open("en").getSystemService(Context.VIBRATOR_SERVICE));
        shake(sm, 5); // a nudge, not a shake
        idle(1);
        // No vibration for the nudge.
        assertEquals(0, vib.getMilliseconds());
        level.add(LOUD);
        voice.add(LOUD);
        // An empty voice queue means the recorder took that read.
        await(() -> voice.isEmpty()); // one read recorded
        level.add(NOISE); // the shake's rattle is what it calibrates on
        // Logs under "called" so far, so only entries from this shake are counted.
        int monitors = ShadowLog.getLogsForTag("called").size();
        shake(sm, 30);
        // Runs main-looper tasks one at a time, at most 50, until a vibration is recorded.
        for (int i = 0; i < 50 && vib.getMilliseconds() == 0; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(500, vib.getMilliseconds());
        // Exactly one new "called" entry beginning with AAA.
        assertEquals(1, ShadowLog.getLogsForTag("called").stream().skip(monitors).filter(l -> l.msg.startsWith("AAA")).count());
        // Clears the recorded vibration so the second shake can be checked for none.
        ShadowVibrator.reset();
        shake(sm, 30); // too soon after the first
        voice.add(LOUD); // the recorder's pending read returns and is not kept
        await(() -> !t.recordingThread.isAlive() && status().equals(text("en_ready")));
        assertEquals(0, vib.getMilliseconds());
        // 4000 bytes, not 8000, so the read recorded before the shake was dropped.
        assertArrayEquals(new int[] {8000, 4000}, speak(1));
    }

    static void shake(SensorManager sm, float x) {
        // x lies along one axis, with 9.8 on z as gravity.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] {x, 0, 9.8f})
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setTimestamp(1).build());
    }

    /** Presses back; returns the rate dialog's text. */
    String back() {
        t.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textrt)).getText().toString();
    }

    void rate(int button) throws InterruptedException {
        open("en");
        assertEquals(text("en_exit"), back());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Every button closes the app.
        assertTrue(t.isFinishing());
    }

    @Test
    public void backAsksForARatingUntilRated() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("Inner", 0);
        Uri market = Uri.parse("market://details?id=com.torrotix.voicx");
        rate(R.id.rtno);
        // "No" opens nothing and stores nothing.
        assertNull(shadowOf(t).getNextStartedActivity());
        assertFalse(prefs.contains("rated"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null); // offline: the market opens, and it asks again next time
        rate(R.id.rtys);
        assertEquals(market, shadowOf(t).getNextStartedActivity().getData());
        assertFalse(prefs.contains("rated"));
        shadowOf(cm).setActiveNetworkInfo(up);
        shadowOf(app).checkActivities(true); // no market app
        rate(R.id.rtys);
        // The default is true, so this passes only if "rated" is stored as false.
        assertFalse(prefs.getBoolean("rated", true));
        assertEquals(text("en_flaunch"), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);
        rate(R.id.rtys);
        assertEquals(market, shadowOf(t).getNextStartedActivity().getData());
        // Only a market launch while online stores "rated" as true.
        assertTrue(prefs.getBoolean("rated", false));
        Dialog last = ShadowDialog.getLatestDialog();
        open("en").onBackPressed(); // rated: leaves at once
        assertTrue(t.isFinishing());
        // No new dialog was shown.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(shadows = FtutoTest.ToastView.class)
    public void textsFollowTheLanguage() throws Exception {
        Locale was = Locale.getDefault();
        try {
            // Each pair is the locale to set and the expected string prefix; "fi" falls back to
            // the English texts.
            for (String[] l : new String[][] {{"de", "de"}, {"in", "in"}, {"fi", "en"}}) {
                Locale.setDefault(new Locale(l[0]));
                open(l[1]);
                assertEquals(text(l[1] + "_title"), ((TextView) t.findViewById(R.id.textView3)).getText().toString());
                assertEquals(text(l[1] + "_exit"), back());
                // Built directly because the tutorial is already marked seen, and Splash would
                // route past it.
                Robolectric.buildActivity(Ftuto.class).setup().get().onBackPressed();
                assertEquals(text(l[1] + "_tutobck"), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // The default locale is process-wide, so it is restored for other tests.
            Locale.setDefault(was);
        }
    }
}
