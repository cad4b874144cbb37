/*
 * Stand-in for the StartApp ad service, which can't be had here. It serves no ad: a load with a
 * listener is answered with onFailedToReceiveAd, and showing or the lifecycle calls do nothing.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void init(Context context, String developerId, String appId) {
    }

    public static void showSlider(Activity activity) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState) {
    }

    public void loadAd() {
    }

    /**
     * This fails before loadAd returns; the real service answers asynchronously after a load.
     */
    public void loadAd(AdEventListener listener) {
        listener.onFailedToReceiveAd(new Ad());
    }

    public boolean showAd() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onBackPressed() {
    }
}
