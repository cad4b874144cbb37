/*
 * Sends one blocking form POST per call and returns a buffered copy of a 200 reply, so it has to
 * be called off the main thread, as the service's worker thread does. Each call opens, writes,
 * reads and disconnects its own connection, so calls share nothing.
 */
package com.mm1373230273.android;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.InputStreamEntity;

/**
 * Posts the SDK's requests to the server.
 *
 * The form and the returned entity are Apache HttpClient types, but the connection is the
 * platform's HttpURLConnection. Android's framework still carries old copies of a few
 * org.apache.http classes (conn.ssl, conn.ConnectTimeoutException, params), and they win over
 * the bundled HttpClient 4.5: HttpClients.createDefault() fails with NoSuchFieldError and
 * DefaultHttpClient fails on https with IncompatibleClassChangeError.
 */
final class HttpSender {
    private HttpSender() {
    }

    /**
     * Posts params as a UTF-8 form to SdkSettings.getHost. Returns the body, read fully into
     * memory, when the status is 200, else null.
     */
    static HttpEntity post(List<? extends NameValuePair> params, Context context) throws IOException {
        // Encodes the pairs as name=value joined by &, in list order and percent-encoded as UTF-8;
        // this is how "appid" ends up last in the body.
        UrlEncodedFormEntity form = new UrlEncodedFormEntity(params, StandardCharsets.UTF_8);
        // A null host makes the URL constructor throw MalformedURLException, which reaches the
        // caller as an IOException.
        HttpURLConnection http = (HttpURLConnection) new URL(SdkSettings.getHost(context)).openConnection();
        try {
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            // Uses the entity's own form-urlencoded type with its charset, so the server decodes
            // the body the same way it was encoded.
            http.setRequestProperty("Content-Type", form.getContentType().getValue());
            try (OutputStream out = http.getOutputStream()) {
                form.writeTo(out);
            }
            // Any other status, such as 204 or 500, returns null with the body unread. A server
            // that cannot be reached throws IOException here or earlier instead.
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = http.getInputStream()) {
                InputStreamEntity body = new InputStreamEntity(in);
                body.setContentType(http.getContentType());
                // The stream is not repeatable, so this reads it all before the connection closes.
                return new BufferedHttpEntity(body);
            }
        } finally {
            // Runs on every path, including the null return and thrown exceptions.
            http.disconnect();
        }
    }
}
