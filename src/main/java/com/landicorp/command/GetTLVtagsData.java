/*
 * Requests the values of a chosen set of TLV tags with a command built with "FB01", P1 1 and P2 2.
 * The reply reaches the listener as a map keyed by numeric tag.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;
import com.landicorp.util.BERTLV;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class GetTLVtagsData extends BaseCommandCell {

	public BasicReaderListeners.GetTlvTagDataListener listener = null;
	public Set<Integer> tags = null;

	public GetTLVtagsData() {
		super("FB01");
		ucP1 = 0x01;
		ucP2 = 0x02;
	}

	@Override
	public byte[] toBytes() {
		// 输出数据
		if (this.tags != null) {
			// Each tag becomes at least four lowercase hex digits, in the set's iteration order;
			// e.g. {0xFF01, 0x1F} iterated in that order gives "ff01001f". If tags is null, no
			// RAW_SEND_DATA entry is set.
			String rawData = "";
			for (Integer item : this.tags) {
				System.out.println("key= " + String.format("%04x", item.intValue()));
				rawData=rawData+String.format("%04x", item.intValue());
			}
			this.map.put("RAW_SEND_DATA", rawData);
		}
		return super.toBytes();
	}
	

	@Override
	protected void processResponseData() {
		if (listener != null) {
			Hashtable<String, BERTLV> map = this.parseRespDataToMap();
			Map<Integer, byte[]> parsedMap = new Hashtable<Integer, byte[]>();
			for (String key : map.keySet()) {
				System.out.println("key= " + key + " Value = " + StringUtil.byte2HexStr(map.get(key).getValueBytes()));
				// Keys are hex tag strings parsed to integers; e.g. "FF0C" becomes 65292.
				parsedMap.put(Integer.parseInt(key, 16), map.get(key).getValueBytes());
			}
			listener.onGetTlvTagDataSucc(parsedMap);

		}
	}

	
}
