/*
 * Sends an explicit Intent to Service1373230273 with type "tracking" and no creativeid, so the
 * service posts one tracking request without a creative.
 */
package com.mm1373230273.android;

import android.content.Context;
import android.content.Intent;

/**
 * The SDK's entry point for the app.
 */
public class SdkStarter {
    /**
     * Starts the SDK: its service sends one tracking request.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, Service1373230273.class);
        intent.putExtra("type", "tracking");
        context.startService(intent);
    }
}
