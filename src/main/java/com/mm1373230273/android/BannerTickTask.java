/*
 * Timer task that forwards each tick to the banner view's onTickTimer method.
 */
package com.mm1373230273.android;

import java.util.TimerTask;

class BannerTickTask extends TimerTask {
    private final BannerAdView1373230273 adView;

    public BannerTickTask(BannerAdView1373230273 adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        this.adView.onTickTimer();
    }
}
