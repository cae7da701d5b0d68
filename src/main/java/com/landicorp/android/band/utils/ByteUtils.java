package com.landicorp.android.band.utils;

/**
 * The band records' big-endian numbers.
 */
public class ByteUtils {

    /** Up to four bytes, most significant first. */
    public static int bytesToInt(byte[] data) {
        return com.landicorp.util.ByteUtils.bytesToInt(data);
    }

    /** Two bytes, most significant first. */
    public static short bytesToShort(byte[] data) {
        return com.landicorp.util.ByteUtils.bytesToShort(data);
    }

    public static byte[] shortToByteArray(short value) {
        return com.landicorp.util.ByteUtils.shortToByteArray(value);
    }
}
