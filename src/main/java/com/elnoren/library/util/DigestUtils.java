package com.elnoren.library.util;

/**
 * Digest of a string as a hex name (the MD5 of Md5Util).
 */
public class DigestUtils {

    public static String digest(String text) {
        return Md5Util.md5(text);
    }
}
