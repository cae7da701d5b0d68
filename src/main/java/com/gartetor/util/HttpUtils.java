/*
 * Delegates to NetworkUtils.fetch and passes through whether a cached response may be used.
 */
package com.gartetor.util;

/**
 * GET returning the body.
 */
public class HttpUtils {

    private HttpUtils() {
    }

    public static String getContent(String url, boolean useCache) {
        return NetworkUtils.fetch(url, useCache);
    }
}
