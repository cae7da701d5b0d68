/*
 * Two names for a GET that returns the response body; both delegate to NetworkUtils.
 */
package com.gartetor.util;

/**
 * GETs returning the body.
 */
public class HttpUtil {

    private HttpUtil() {
    }

    public static String httpGet(String url) {
        return NetworkUtils.httpGet(url);
    }

    public static String getString(String url) {
        return NetworkUtils.getString(url);
    }
}
