/*
 * Three threads share this view. The main thread renders and handles taps, one daemon Timer thread
 * runs the one-second tick and the one-shot refresh, and at most one fetch thread runs
 * AdFetchTask. currentAd and fetchThread are volatile because all three read them, and WebView
 * calls made from other threads are posted to handler. The constructor calls start; stop on detach
 * undoes it, and after that scheduleNext schedules nothing because timer is null.
 */
package com.mm1373230273.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The banner. It fetches an ad when created, shows it, fetches again after the ad's
 * nextMessageCheck delay, and clears an ad whose expiry time has passed. A tap opens the ad's
 * target. Timers and the install receiver stop when the view is detached.
 */
public class BannerAdView1373230273 extends WebView {
    static final String ACTION_INSTALL = "com.pushbox.action.ACTION_INSTALL";
    private static final long TICK_PERIOD_MS = 1000L;

    final Context context;
    /**
     * Bound to the main looper, so runnables posted from the timer or fetch threads run where
     * WebView calls are allowed.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean demoMode;
    boolean reloadOnInstall;
    volatile boolean moved;
    volatile BannerAd currentAd;
    volatile Thread fetchThread;

    /** Posted by AdFetchTask on the main thread: shows currentAd, then schedules the next fetch. */
    final Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            showAd();
        }
    };

    /** Posted by AdFetchTask on the main thread when there is nothing to show. */
    final Runnable scheduleNextRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleNext();
        }
    };

    // Used on the main thread only.
    private Timer timer;
    private TimerTask refreshTask;
    private InstallReceiver installReceiver;
    private Intent clickIntent;

    public BannerAdView1373230273(Context context) {
        this(context, null);
    }

    public BannerAdView1373230273(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWebViewClient(new BannerWebViewClient(this));
        setOnTouchListener(new BannerTouchListener(this));
        start();
    }

    /**
     * Starts a fetch on a new thread unless one is running. AdFetchTask clears fetchThread when it
     * ends.
     */
    synchronized void reloadAd() {
        // The check and the assignment run under the view's lock, so a tick, a refresh and a
        // manual reload racing one another start at most one fetch. A call made while a fetch runs
        // is dropped, not queued.
        if (fetchThread != null) {
            return;
        }
        fetchThread = new Thread(new AdFetchTask(this));
        fetchThread.start();
    }

    /**
     * Called by BannerRefreshTask on the timer thread.
     */
    void onRefreshTimer() {
        reloadAd();
    }

    /**
     * Called by BannerTickTask on the timer thread every second. Clears an expired ad and fetches
     * a new one.
     */
    void onTickTimer() {
        BannerAd ad = currentAd;
        // An expiry of 0 or less never expires. For example, with an expiry 3000 ms ahead, the
        // ticks at 1 s and 2 s return here, and the first tick at or after 3 s clears the ad.
        if (ad == null || ad.getExpiryTime() <= 0 || ad.getExpiryTime() > System.currentTimeMillis()) {
            return;
        }
        currentAd = null;
        // Posted because this runs on the timer thread, and the WebView must be used on the main
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl("about:blank");
            }
        });
        reloadAd();
    }

    /**
     * Builds the Intent a tap on currentAd opens. It is null when the ad has no usable target.
     */
    void prepareClick() {
        // Reset first, so an ad with no usable target never reuses the previous ad's Intent.
        clickIntent = null;
        BannerAd ad = currentAd;
        if (ad == null) {
            return;
        }
        String type = ad.getAdType();
        // Only the exact string "true" counts; null or any other text means not direct.
        boolean direct = "true".equals(ad.getDirect());
        if ("web".equals(type) || "market".equals(type)) {
            clickIntent = viewIntent(ad.getUrl());
        } else if ("call".equals(type)) {
            // Direct with a null number matches neither branch, so clickIntent stays null.
            // ACTION_DIAL only fills in the dialer and places no call.
            if (direct && ad.getPhoneNumber() != null) {
                clickIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ad.getPhoneNumber()));
            } else if (!direct) {
                clickIntent = viewIntent(ad.getUrl());
            }
        } else if ("sms".equals(type)) {
            if (direct && ad.getPhoneNumber() != null) {
                clickIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + ad.getPhoneNumber()));
                clickIntent.putExtra("sms_body", ad.getSmsBody());
            } else if (!direct) {
                clickIntent = viewIntent(ad.getUrl());
            }
        }
    }

    /**
     * Opens the Intent from prepareClick, if any.
     */
    void handleClick() {
        Intent intent = clickIntent;
        if (intent == null) {
            return;
        }
        // context may be a non-Activity context, and starting an activity from one needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Logged rather than thrown, so a tap on a target that no installed app handles just
            // does nothing.
            ErrorLogger.logError("No app can open the ad", e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    private void start() {
        installReceiver = new InstallReceiver(this);
        IntentFilter filter = new IntentFilter(ACTION_INSTALL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The broadcast comes from another app, so the receiver has to be exported.
            context.registerReceiver(installReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(installReceiver, filter);
        }
        // A daemon thread does not keep the process alive. Timer runs the tick and the refresh
        // tasks one after another on this single thread.
        timer = new Timer("BannerAdView1373230273", true);
        timer.schedule(new BannerTickTask(this), TICK_PERIOD_MS, TICK_PERIOD_MS);
        reloadAd();
    }

    private void stop() {
        if (installReceiver != null) {
            // Unregistered from the same context it was registered on. Nulling the fields makes a
            // second stop a no-op.
            context.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
        if (timer != null) {
            // Cancelling the Timer also discards the pending refresh, so refreshTask only needs to
            // be dropped.
            timer.cancel();
            timer = null;
        }
        refreshTask = null;
    }

    private void showAd() {
        BannerAd ad = currentAd;
        if (ad == null) {
            return;
        }
        String channel = ad.getAdChannel();
        if ("banner".equals(channel) || "interstitialbanner".equals(channel)) {
            if (ad.getBannerUrl() != null) {
                loadUrl(ad.getBannerUrl());
            }
        } else if ("bannerimage".equals(channel) || "interstitialbannerimage".equals(channel)) {
            if (ad.getBannerImageUrl() != null) {
                // Loaded as an HTML string rather than as the image URL, so the width and height
                // attributes apply.
                loadDataWithBaseURL(null, imagePage(ad), "text/html", "UTF-8", null);
            }
        }
        // Runs even when nothing was loaded, so a message with an unknown channel or no URL still
        // leads to the next fetch.
        scheduleNext();
    }

    /**
     * Cancels the pending refresh and schedules a fetch after currentAd's nextMessageCheck delay.
     */
    private void scheduleNext() {
        if (refreshTask != null) {
            // Cancelling first keeps at most one refresh pending, so a new ad replaces the old
            // schedule.
            refreshTask.cancel();
            refreshTask = null;
        }
        BannerAd ad = currentAd;
        if (timer == null || ad == null) {
            return;
        }
        refreshTask = new BannerRefreshTask(this);
        // The delay is in ms: a nextMessageCheck of 45000 runs onRefreshTimer on the timer thread
        // about 45 s later.
        timer.schedule(refreshTask, ad.getNextMessageCheck());
    }

    /**
     * A page holding only the ad's image, at its size when the message gave one.
     */
    private static String imagePage(BannerAd ad) {
        StringBuilder img = new StringBuilder("<img src=\"")
                .append(TextUtils.htmlEncode(ad.getBannerImageUrl())).append('"');
        if (ad.getBannerWidth() > 0) {
            img.append(" width=\"").append(ad.getBannerWidth()).append('"');
        }
        if (ad.getBannerHeight() > 0) {
            img.append(" height=\"").append(ad.getBannerHeight()).append('"');
        }
        // For example, width 320 and height 50 give <img src="..." width="320" height="50"/>; with
        // both at 0, only src is written.
        img.append("/>");
        return "<html><body style=\"margin:0;padding:0\">" + img + "</body></html>";
    }

    private static Intent viewIntent(String url) {
        return url != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)) : null;
    }
}
