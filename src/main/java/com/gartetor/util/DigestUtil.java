package com.gartetor.util;

/**
 * Digest of request parameters (lower-case hex MD5).
 */
public class DigestUtil {

    private DigestUtil() {
    }

    public static String digest(String text) {
        return HashUtils.md5(text);
    }
}
