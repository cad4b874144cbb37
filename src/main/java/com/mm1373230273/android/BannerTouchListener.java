/*
 * Turns touches on the banner into clicks. A press that lifts while an ad is loaded, and that did
 * not drift more than 30 pixels on either axis, runs prepareClick and then handleClick. The moved
 * flag is kept on the view and reset on each press.
 */
package com.mm1373230273.android;

import android.view.MotionEvent;
import android.view.View;

class BannerTouchListener implements View.OnTouchListener {
    final BannerAdView1373230273 adView;
    private float touchDownX;
    private float touchDownY;

    BannerTouchListener(BannerAdView1373230273 adView) {
        this.adView = adView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.adView.moved = false;
                this.touchDownX = event.getX();
                this.touchDownY = event.getY();
            }
            // Moves are consumed here and return early, so the view's own onTouchEvent never sees
            // them.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A drag of more than 30 pixels is not treated as a tap
                if (Math.abs(this.touchDownX - event.getX()) > 30.0f) {
                    this.adView.moved = true;
                }
                if (Math.abs(this.touchDownY - event.getY()) <= 30.0f) {
                    return true;
                }
                this.adView.moved = true;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP && this.adView.currentAd != null && !this.adView.moved) {
                this.adView.prepareClick();
                this.adView.handleClick();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Down and up events, and events after a caught error, still reach the view's own handler,
        // and its result is returned.
        return this.adView.onTouchEvent(event);
    }
}
