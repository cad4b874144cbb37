/*
 * Builds the base parameter list that every request starts from, and keeps the server address and
 * the opt-in dialog settings in one private SharedPreferences file. getHost prefers a saved
 * address over the manifest's, so once saveHost runs, its address is used for all later requests
 * until the app's data is cleared.
 */
package com.mm1373230273.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters and the SDK's stored settings.
 */
final class SdkSettings {
    /**
     * Sent as "appid" with every request.
     */
    private static final String APP_ID = "1373230273";
    /**
     * File name of the SharedPreferences; MODE_PRIVATE keeps it readable only by this app.
     */
    private static final String PREFS = "sdk1373230273";
    private static final String KEY_HOST = "host";
    private static final String KEY_SHOW_OPT_IN_DIALOG = "showoptindialog";
    private static final String KEY_OPT_IN_DIALOG_TEXT = "optindialogtext";
    /** Manifest meta-data holding the server address used until the server sends one. */
    private static final String META_SERVER = "com.mm1373230273.android.SERVER";

    private SdkSettings() {
    }

    /**
     * Returns a new list of the parameters sent with every request. "appid" is always last, since
     * callers insert their own pairs before the last one.
     */
    static List<NameValuePair> getRequestParams(Context context) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("packagename", context.getPackageName()));
        // ANDROID_ID from Settings.Secure identifies the device to the server.
        params.add(new BasicNameValuePair("androidid",
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        params.add(new BasicNameValuePair("appid", APP_ID));
        return params;
    }

    static void saveHost(String host, Context context) {
        // apply updates the in-memory preferences at once and writes to disk later, so a getHost
        // that follows already sees the new address.
        prefs(context).edit().putString(KEY_HOST, host).apply();
    }

    /**
     * Returns the address saved by saveHost, else the manifest's meta-data value, else null.
     */
    @SuppressWarnings("deprecation")
    static String getHost(Context context) {
        String host = prefs(context).getString(KEY_HOST, null);
        if (host != null) {
            return host;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing bundle or key gives null, and with no saved host HttpSender then has no
            // address to post to.
            return metaData != null ? metaData.getString(META_SERVER) : null;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    static void setShowOptInDialog(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_SHOW_OPT_IN_DIALOG, show).apply();
    }

    static void setOptInDialogText(Context context, String text) {
        prefs(context).edit().putString(KEY_OPT_IN_DIALOG_TEXT, text).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
