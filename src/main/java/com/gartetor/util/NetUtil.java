package com.gartetor.util;

import android.content.Context;

/**
 * Connectivity check and GETs returning the body.
 */
public class NetUtil {

    private NetUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static String getContent(String url) {
        return NetworkUtils.getContent(url);
    }

    public static String httpGet(String url) {
        return NetworkUtils.httpGet(url);
    }
}
