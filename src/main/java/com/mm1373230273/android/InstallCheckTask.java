/*
 * Runnable that reloads the ad of the banner view its install receiver belongs to.
 */
package com.mm1373230273.android;

class InstallCheckTask implements Runnable {
    final InstallReceiver receiver;

    InstallCheckTask(InstallReceiver installReceiver) {
        this.receiver = installReceiver;
    }

    @Override
    public void run() {
        this.receiver.adView.reloadAd();
    }
}
