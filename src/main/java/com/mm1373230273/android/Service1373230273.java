/*
 * Each start command with type "tracking" gets its own thread, which posts the request and then
 * calls stopSelf with that command's startId; any other command stops at once. stopSelf(startId)
 * stops only when startId is the latest one, so an older thread finishing first does not end the
 * service while a newer request is still running.
 */
package com.mm1373230273.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends tracking requests off the main thread. It stops itself once the latest request is done.
 */
public class Service1373230273 extends Service {

    /**
     * Returns the value for key as a string, or null when the key is missing or JSON null.
     */
    static String getJsonValue(JSONObject json, String key) {
        if (json == null || key == null || json.isNull(key)) {
            return null;
        }
        // opt returns the raw value, so numbers come back as their text; for example, 26 gives
        // "26".
        return String.valueOf(json.opt(key));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The intent is null when the system restarts the service; that case stops at once, as
        // does any other type.
        if (intent != null && "tracking".equals(intent.getStringExtra("type"))) {
            final String creativeId = intent.getStringExtra("creativeid");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendTracking(creativeId);
                    stopSelf(startId);
                }
            }).start();
        } else {
            stopSelf(startId);
        }
        // Not restarted after being killed, so a request that was interrupted is not sent again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sendTracking(String creativeId) {
        try {
            List<NameValuePair> params = SdkSettings.getRequestParams(this);
            // Inserted before the last pair, like AdFetchTask, so "appid" stays last.
            params.add(params.size() - 1, new BasicNameValuePair("action", "tracking"));
            if (creativeId != null) {
                params.add(params.size() - 1, new BasicNameValuePair("creativeid", creativeId));
            }
            HttpSender.post(params, this);
        } catch (Exception e) {
            // Catching here means that no host, an IOException or any other failure only logs, and
            // the thread still reaches stopSelf.
            ErrorLogger.logError("Tracking failed", e);
        }
    }
}
