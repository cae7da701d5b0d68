package com.gartetor.util;

import android.content.Context;

/**
 * Connectivity check and GETs returning the body.
 */
public class NetUtil {

    private NetUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }

    public static String getContent(String url) {
        return NetworkUtils2.getContent(url);
    }

    public static String httpGet(String url) {
        return NetworkUtils2.httpGet(url);
    }
}
