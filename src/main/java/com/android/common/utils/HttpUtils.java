/*
 * Sends blocking GET requests and returns the body as text: appendParams builds the query string,
 * readAll drains the response stream, and httpGet owns the connection and releases it on every
 * path.
 */
package com.android.common.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP over HttpURLConnection, which honours the JVM's http.proxyHost/http.proxyPort.
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    /**
     * In milliseconds and applied to both connecting and reading, so a server that stalls at
     * either stage makes the call fail after 15 s instead of waiting indefinitely.
     */
    private static final int TIMEOUT = 15000;

    /**
     * GETs url with params (may be null) appended as a query string and returns the body as UTF-8
     * text, or null when the request fails or the status is not 2xx.
     */
    public static String httpGet(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(appendParams(url, params)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // Any status outside 200–299, e.g. 304 or 404, returns null without reading the body.
            if (code < 200 || code >= 300) {
                Log.e(TAG, "GET " + url + " returned " + code);
                return null;
            }
            return readAll(conn.getInputStream());
        } catch (IOException e) {
            Log.e(TAG, "GET " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                // Runs after either return and after a caught exception, so the connection is
                // released on every path through this method.
                conn.disconnect();
            }
        }
    }

    private static String appendParams(String url, Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // A url that already has a query, e.g. "a?x=1", gets "&", giving "a?x=1&k=v"; otherwise
        // "?" starts the query.
        sb.append(url.indexOf('?') >= 0 ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            // Keys and values are form-encoded as UTF-8, so a space becomes "+"; a null value is
            // sent as an empty one, giving "k=".
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // In finally so that a read error does not leave the stream open.
            in.close();
        }
    }
}
