/*
 * Two static volatile fields connect the fetch threads and the app. setListener fills them on the
 * caller's thread, and fetch code reads them to post results. The handler is created only on the
 * first call; a later call just swaps the listener for later results.
 */
package com.mm1373230273.android;

import android.os.Handler;
import android.os.Looper;

/**
 * Lets the app hear the result of each banner fetch. Results arrive on the main thread.
 */
public class Reporter {
    /**
     * Receives one result per fetch.
     */
    public interface Listener {
        void onResult(boolean success);
    }

    static volatile Listener listener;
    static volatile Handler handler;

    /**
     * Sets the listener for fetch results.
     */
    public static void setListener(Listener l) {
        // The handler is set before the listener, so a fetch that sees the listener also sees
        // the handler.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        listener = l;
    }
}
