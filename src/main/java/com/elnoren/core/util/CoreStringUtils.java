package com.elnoren.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CoreStringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /** Encodes a value for a URL query (UTF-8); null gives "". */
    public static String encodeForUrl(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The user name as it goes into the cloud URLs' user parameter. */
    public static String toUserToken(String userName) {
        return encodeForUrl(userName);
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
