/*
 * Wraps the StringUtils empty, blank and equality checks, converts between byte arrays and
 * upper-case hex text, and turns a Byte list into a byte array. A null argument to any converter
 * gives an empty result rather than an exception.
 */
package com.gartetor.util;

import java.util.List;

/**
 * Null-safe string checks and hex conversion.
 */
public class StringUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        return StringUtils.isBlank(str);
    }

    public static boolean isEqual(String a, String b) {
        return StringUtils.isEqual(a, b);
    }

    /** Upper-case hex, two digits per byte; null gives "". */
    public static String byte2HexStr(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shift keeps the sign, so the mask is needed to keep only the high nibble; for
            // byte -91, -91 >> 4 is -6, masked to 10, giving 'A', then the low nibble 5 gives '5'.
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /** Parses hex (either case) back to bytes; an odd trailing digit is ignored. */
    public static byte[] hexStr2Bytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            // A non-hex pair makes Integer.parseInt throw NumberFormatException; the cast keeps
            // the low eight bits, so "FF" gives 255 and then -1.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static byte[] ByteList2byteArray(List<Byte> list) {
        if (list == null) {
            return new byte[0];
        }
        byte[] out = new byte[list.size()];
        for (int i = 0; i < out.length; i++) {
            Byte b = list.get(i);
            // A null element becomes 0 instead of failing to unbox.
            out[i] = b == null ? 0 : b;
        }
        return out;
    }
}
