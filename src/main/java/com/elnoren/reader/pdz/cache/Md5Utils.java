/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters, either
 * whole or as its middle 16 characters. Null or empty input yields null, and md5NonEmpty hashes a
 * default string instead when the main text is empty.
 */
package com.elnoren.reader.pdz.cache;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 算法字符串转换工具
 */
public class Md5Utils {

    /**
     * 返回一个 16 进制 md5 码的中间 16 个字符 .
     */
    public static String md5Half(String text) {
        if (text == null || text.length() == 0) return null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed; adding 256 maps them to 0–255, and the leading zero below
                // keeps every byte at two hex digits, e.g. 0x0A becomes "0a", so the string is
                // always 32 characters.
                if (i < 0) i += 256;
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            // Characters 8 through 23 of the 32-character hex string, which are digest bytes 4 to
            // 11.
            return buf.toString().substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String md5Hex(String text) {
        if (text == null || text.length() == 0) return null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0) i += 256;
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String md5NonEmpty(String text, String defText) {
        if (!TextUtils.isEmpty(text)) {
            return md5Hex(text);
        } else {
            return md5Hex(defText);
        }
    }
}
