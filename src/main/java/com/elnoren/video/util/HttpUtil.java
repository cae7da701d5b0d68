package com.elnoren.video.util;

import com.gartetor.util.NetworkUtils;

/**
 * GETs for the video module's list parsers; both return the response body, or null when the
 * request fails.
 */
public class HttpUtil {

    private HttpUtil() {
    }

    public static String getString(String url) {
        return NetworkUtils.getString(url);
    }

    public static String getContent(String url) {
        return NetworkUtils.getString(url);
    }
}
