package com.brinofen.b2c.api.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The IPOS client's blocking HTTP calls: an update check (GET), the SSO request (POST of an XML message) and a
 * download to a file. Each returns null or false when there is no URL, the server refuses or the call was
 * cancelled; cancel() breaks the call under way.
 */
public class NetworkManager {

    private static final int TIMEOUT_MS = 30000;

    private final Context mContext;
    private volatile HttpURLConnection mConnection;
    private volatile boolean mCancelled;

    public NetworkManager(Context context) {
        mContext = context;
    }

    public void cancel() {
        mCancelled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /** GETs url as client type clientType with user agent userAgent and the installed version; the body or null. */
    public String sendAndWaitResponseByGet(String url, String version, String clientType, String userAgent)
            throws IOException {
        HttpURLConnection connection = open(url);
        if (connection == null) {
            return null;
        }
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("Version", version);
        connection.setRequestProperty("Client-Type", clientType);
        return readBody(connection);
    }

    /** POSTs the XML message body to url; the answer or null. */
    public String sendAndWaitResponseByPost(String body, String url) throws IOException {
        HttpURLConnection connection = open(url);
        if (connection == null) {
            return null;
        }
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return readBody(connection);
    }

    /** Downloads url into path; true when the whole body was written. */
    public boolean urlDownloadToFile(Context context, String url, String path) {
        try {
            HttpURLConnection connection = open(url);
            if (connection == null || connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            try {
                FileOutputStream out = new FileOutputStream(path);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return !mCancelled;
        } catch (IOException e) {
            return false;
        } finally {
            mConnection = null;
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        if (url == null || mCancelled) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        mConnection = connection;
        return connection;
    }

    private String readBody(HttpURLConnection connection) throws IOException {
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            return mCancelled ? null : out.toString("UTF-8");
        } finally {
            mConnection = null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
