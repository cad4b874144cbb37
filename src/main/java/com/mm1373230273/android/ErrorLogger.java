/*
 * Thin static wrappers over android.util.Log under a single tag, so all SDK output can be filtered
 * together. String.valueOf turns a null message into the text "null" before it reaches Log.
 */
package com.mm1373230273.android;

import android.content.Context;
import android.util.Log;

/**
 * Writes the SDK's messages and errors to logcat under one tag.
 */
final class ErrorLogger {
    private static final String TAG = "SDK1373230273";

    private ErrorLogger() {
    }

    /**
     * Logs a debug message. The context is not used.
     */
    static void log(String message, Context context) {
        Log.d(TAG, String.valueOf(message));
    }

    static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    static void logError(String message, Throwable e) {
        Log.e(TAG, String.valueOf(message), e);
    }
}
