/*
 * Keeps a set of TLV items keyed by tag, filled either by parsing a run of bytes or by adding
 * built items, and flattens them back into one byte array. A later item with the same tag replaces
 * the earlier one, so each tag appears at most once. ToBuffer emits items in HashMap iteration
 * order, not in the order they were added.
 */
package com.landicorp.mpos.updata;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TLVParser {
	public Map<Short, TLV> m_tlvMap = null;

	public TLVParser() {
		m_tlvMap = new HashMap<Short, TLV>();
		m_tlvMap.clear();
	}

	/**
	 * Parses consecutive items starting at offset iOffsetEnd across tlvLen bytes and returns how
	 * many were stored; it stops at the first item ToTLV rejects, keeping the earlier ones, so
	 * trailing bytes that do not parse are left behind.
	 */
	public int AddTLV(byte[] bytTLV, int iOffsetEnd, int tlvLen) {
		int i;
		int iLen; // TLV的数据长度
		int iOffsetEndTotal = iOffsetEnd;
		int iTLVLen = tlvLen;
		TLV tlv = new TLV();

		i = 0;
		while (true) {
			// 获得TLV
			iLen = tlv.ToTLV(bytTLV, iOffsetEndTotal, iTLVLen, tlv);

			
			if (iLen > 0) {
				Log.i("TLVParser", "tlv.tag = " + tlv.tag);
				m_tlvMap.put(tlv.tag, tlv);
				iOffsetEndTotal += iLen;
				iTLVLen -= iLen;

				// A new TLV per item is needed because the map holds a reference to each stored
				// object.
				tlv = new TLV();
				++i;
			} else {
				break;
			}
		}
		return i;
	}
	public TLV GetTLV(short sTag){
		TLV tlv;
		tlv = m_tlvMap.get(sTag);
		return tlv;
	}
	
	public void AddTLV(TLV tlv){
		m_tlvMap.put(tlv.tag, tlv);
	}
	
	public byte[] ToBuffer(){
		int iTotalLen = 0;//表示所有字节数据的长度
		List<byte[]> byteList = null;//表示tlv的字节数据集合
		byte[] val = null;//表示字节数据
		byteList = new ArrayList<byte[]>();
		Iterator<Map.Entry<Short, TLV>> iter = m_tlvMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<Short, TLV> entry = iter.next();
			val = entry.getValue().ToBuffer();
			iTotalLen += val.length;
			byteList.add(val);
		}
		byte[] pbsOut = new byte[iTotalLen];
		int iLen = 0;
		for(int i = 0; i < byteList.size(); i++){
			val = byteList.get(i);
			System.arraycopy(val, 0, pbsOut, iLen, val.length);
			iLen += val.length;
		}
		return pbsOut;
	}
	
	public int TLVsCount(){
		return m_tlvMap.size();
	}
	
	public void EmptyTLVs(){
		m_tlvMap.clear();
	}
}
