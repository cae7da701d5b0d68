/*
 * Computes the MD5 of a string's UTF-8 bytes as 32 lower-case hex characters; hash and digest are
 * aliases of md5.
 */
package com.gartetor.util;

import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public class HashUtils {

    private HashUtils() {
    }

    /** Lower-case hex MD5 of the UTF-8 text; null gives null. */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. Masking with 0x0f drops the
                // sign bits, so byte -1 (0xff) becomes "ff".
                sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as a missing MD5 algorithm, gives null, the same result as null
            // input.
            return null;
        }
    }

    public static String hash(String text) {
        return md5(text);
    }

    public static String digest(String text) {
        return md5(text);
    }
}
