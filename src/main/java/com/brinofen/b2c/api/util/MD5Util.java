package com.brinofen.b2c.api.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests in lower-case hex, of text (UTF-8) or of bytes such as a signing certificate.
 */
public class MD5Util {

    public static String sha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return sha1(text.getBytes("UTF-8"));
    }

    public static String sha1(byte[] data) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            hex.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
        }
        return hex.toString();
    }
}
