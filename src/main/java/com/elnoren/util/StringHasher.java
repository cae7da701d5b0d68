package com.elnoren.util;

import com.gartetor.util.Md5Util;

import java.io.File;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex digits: of a string's UTF-8 bytes (resource keys, request
 * signatures) and of a file's content.
 */
public class StringHasher {

    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    /** MD5 of the file's content, or null when it cannot be read. */
    public static String md5(File file) {
        return Md5Util.getFileMd5(file);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }
}
