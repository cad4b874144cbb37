/*
 * Stops the banner's web view from following links: returning true for every URL means the web
 * view loads none of them itself.
 */
package com.mm1373230273.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class BannerWebViewClient extends WebViewClient {
    final BannerAdView1373230273 adView;

    BannerWebViewClient(BannerAdView1373230273 adView) {
        this.adView = adView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }
}
