package com.landicorp.util;

import java.io.ByteArrayOutputStream;

/**
 * One BER-TLV item: its tag (bytes and upper-case hex) and value.
 */
public class BERTLV {

    private final byte[] tagBytes;
    private final byte[] valueBytes;

    public BERTLV(byte[] tagBytes, byte[] valueBytes) {
        this.tagBytes = tagBytes;
        this.valueBytes = valueBytes;
    }

    public String getTag() {
        return ByteUtils.byteArray2HexString(tagBytes);
    }

    public byte[] getTagBytes() {
        return tagBytes;
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }

    public int getLength() {
        return valueBytes.length;
    }

    /** Tag, BER length and value. */
    public byte[] toBERTLVByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tagBytes, 0, tagBytes.length);
        int length = valueBytes.length;
        if (length < 0x80) {
            out.write(length);
        } else if (length <= 0xFF) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(0x82);
            out.write(length >> 8);
            out.write(length & 0xFF);
        }
        out.write(valueBytes, 0, valueBytes.length);
        return out.toByteArray();
    }
}
