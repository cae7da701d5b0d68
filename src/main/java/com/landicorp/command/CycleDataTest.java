/*
 * Test command built with "FFFF": toBytes hex-encodes data into the RAW_SEND_DATA map entry before
 * handing off to super.toBytes(), and the raw response bytes go unparsed to onRevDataSucc.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

public class CycleDataTest extends BaseCommandCell {

	public BasicReaderListeners.CycleDataTestListener onCycleDataTestListener = null;
    public byte[] data = null;                            /** 发送的数据的buffer */

	public CycleDataTest() {
		super("FFFF");
		ucP1 = 0x00;
		ucP2 = 0x00;
	}

	@Override
	public byte[] toBytes() {
		// 输出数据
		this.map.put("RAW_SEND_DATA", StringUtil.byte2HexStr(data));
		
		return super.toBytes();
	}
	
	@Override
	protected void processResponseData() {
		if (onCycleDataTestListener != null) {
			onCycleDataTestListener.onRevDataSucc(this.respRawData);
		}
	}
	
}
