/*
 * Listens for broadcasts with the view's ACTION_INSTALL action. When the view's reloadOnInstall is
 * set, it posts an InstallCheckTask that reloads the ad 3000 ms later.
 */
package com.mm1373230273.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class InstallReceiver extends BroadcastReceiver {
    final BannerAdView1373230273 adView;

    InstallReceiver(BannerAdView1373230273 adView) {
        this.adView = adView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BannerAdView1373230273.ACTION_INSTALL.equals(intent.getAction()) && this.adView.reloadOnInstall) {
            this.adView.postDelayed(new InstallCheckTask(this), 3000);
        }
    }
}
