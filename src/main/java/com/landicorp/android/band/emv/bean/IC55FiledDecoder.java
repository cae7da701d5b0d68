/*
 * Builds hex strings for IC card field 55 by parsing a TLV byte array into a tag-keyed table and
 * joining the full TLV encoding (tag, length and value) of chosen tags in a fixed order.
 * getTcicc55 uses six tags. getScpIcc55 uses ten tags and then appends the script result bytes.
 * Each lookup uses a lowercase tag string, so a tag that is absent from the input gives null from
 * Hashtable.get, and the call on it throws NullPointerException.
 */
package com.landicorp.android.band.emv.bean;

import com.landicorp.util.BERTLV;
import com.landicorp.util.ByteUtils;
import com.landicorp.util.TlvUtils;

import java.util.Hashtable;

public class IC55FiledDecoder {
    /***
     * 组装IC卡55域， 联机交易使用
     * @param tlvData  TLV串
     */
    public static String getTcicc55(byte[] tlvData) {
        Hashtable<String, BERTLV> table = TlvUtils.parseTLV(tlvData);

        String tci5f = "";
        // Order of concatenation is the order of the output, so reordering these lines changes the
        // field 55 layout the receiver sees.
        tci5f += ByteUtils.byteArray2HexString(table.get("9f27").toBERTLVByteArray());
        tci5f += ByteUtils.byteArray2HexString(table.get("9f36").toBERTLVByteArray());
        tci5f += ByteUtils.byteArray2HexString(table.get("9f37").toBERTLVByteArray());
        tci5f += ByteUtils.byteArray2HexString(table.get("95").toBERTLVByteArray());
        tci5f += ByteUtils.byteArray2HexString(table.get("9a").toBERTLVByteArray());
        tci5f += ByteUtils.byteArray2HexString(table.get("9c").toBERTLVByteArray());
        return tci5f;
    }

    public static String getScpIcc55(byte[] tlvData, byte[] scriptResult) {
        Hashtable<String, BERTLV> table = TlvUtils.parseTLV(tlvData);

        String tci5f = "";
        tci5f += ByteUtils.byteArray2HexString(table.get("9f26").toBERTLVByteArray());
        tci5f += ByteUtils.byteArray2HexString(table.get("9f10").toBERTLVByteArray());
        tci5f += ByteUtils.byteArray2HexString(table.get("9f37").toBERTLVByteArray());
        tci5f += ByteUtils.byteArray2HexString(table.get("9f36").toBERTLVByteArray());
        tci5f += ByteUtils.byteArray2HexString(table.get("95").toBERTLVByteArray());
        tci5f += ByteUtils.byteArray2HexString(table.get("9a").toBERTLVByteArray());
        tci5f += ByteUtils.byteArray2HexString(table.get("82").toBERTLVByteArray());
        tci5f += ByteUtils.byteArray2HexString(table.get("9f1a").toBERTLVByteArray());
        tci5f += ByteUtils.byteArray2HexString(table.get("9f33").toBERTLVByteArray());
        tci5f += ByteUtils.byteArray2HexString(table.get("9f1e").toBERTLVByteArray());
        // The script result is appended as raw hex with no tag or length wrapped around it, unlike
        // the tags above.
        tci5f += ByteUtils.byteArray2HexString(scriptResult);
        return tci5f;
    }

}
