package com.landicorp.util;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Parses BER-TLV data into its items by tag. Tags are looked up in either case ("9F27" or
 * "9f27"); a later item with the same tag replaces an earlier one.
 */
public class TlvUtils {

    private static class TagTable extends Hashtable<String, BERTLV> {
        @Override
        public synchronized BERTLV get(Object key) {
            return key instanceof String ? super.get(((String) key).toUpperCase()) : null;
        }

        @Override
        public synchronized boolean containsKey(Object key) {
            return key instanceof String && super.containsKey(((String) key).toUpperCase());
        }
    }

    public static Hashtable<String, BERTLV> parseTLV(byte[] data) {
        Hashtable<String, BERTLV> table = new TagTable();
        if (data == null) {
            return table;
        }
        int offset = 0;
        while (offset < data.length) {
            // padding between items
            if (data[offset] == 0x00) {
                offset++;
                continue;
            }
            int tagStart = offset;
            if ((data[offset] & 0x1F) == 0x1F) {
                offset++;
                while (offset < data.length && (data[offset] & 0x80) == 0x80) {
                    offset++;
                }
            }
            offset++;
            if (offset >= data.length) {
                break;
            }
            byte[] tag = Arrays.copyOfRange(data, tagStart, offset);
            int length = data[offset] & 0xFF;
            offset++;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int i = 0; i < count && offset < data.length; i++) {
                    length = (length << 8) | (data[offset++] & 0xFF);
                }
            }
            if (offset + length > data.length) {
                break;
            }
            BERTLV item = new BERTLV(tag, Arrays.copyOfRange(data, offset, offset + length));
            table.put(item.getTag(), item);
            offset += length;
        }
        return table;
    }
}
