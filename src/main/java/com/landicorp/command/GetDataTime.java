/*
 * Date-time query built with "FF02", P1 1 and P2 0; processResponseData parses the response into
 * tags and reports the value of tag FF01 as a string.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;
import com.landicorp.util.BERTLV;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class GetDataTime extends BaseCommandCell {

	public BasicReaderListeners.GetDateTimeListener onGetDateTimeListener =null;

	public GetDataTime() {
		super("FF02");
		ucP1 = 0x01;
		ucP2 = 0x00;
	}
	
	@Override
	protected void processResponseData() {
		if (onGetDateTimeListener != null) {
			// Starts empty, so a missing FF01 tag reports an empty string rather than null.
			byte[] datetimeBytes = new byte[0];
			Hashtable<String, BERTLV> map = this.parseRespDataToMap();
			BERTLV bertlvSerialNo = map.get("FF01");
			if (bertlvSerialNo != null) {
				datetimeBytes = bertlvSerialNo.getValueBytes();
			}
			// If the GBK charset is unavailable, the trace is printed and the listener is never
			// called.
			try {
				String serialNo = new String(datetimeBytes, "gbk");
				onGetDateTimeListener.onGetDateTimeSucc(serialNo);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
	}
	
}
