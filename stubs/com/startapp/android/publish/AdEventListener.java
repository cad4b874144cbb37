/* Stand-in for the StartApp ad service's listener: the callbacks the app implements. */
package com.startapp.android.publish;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
