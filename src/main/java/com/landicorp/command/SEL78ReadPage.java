/*
 * Page-read command built with "FE05", P1 5 and P2 0, whose payload is the single page byte as hex
 * text.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

public class SEL78ReadPage extends BaseCommandCell {

	public BasicReaderListeners.ReadSEL78PageListener readSEL78PageListener = null;
	public byte page = 0;

	public SEL78ReadPage() {
		super("FE05");
	}

	@Override
	public byte[] toBytes() {
		ucP1 = 0x05;
		ucP2 = 0x00;
		
		byte[] b = { page };
		this.map.put("RAW_SEND_DATA", StringUtil.byte2HexStr(b));
		return super.toBytes();
	}
	
	@Override
	protected void processResponseData() {
		
		
		// A null response, or one of any length other than four bytes, is dropped without calling
		// the listener.
		if( this.respRawData != null && this.respRawData.length == 4 )
		{
			if (readSEL78PageListener != null) {
				readSEL78PageListener.onReadSel78PageSucc(this.respRawData);
			}
		}
	}
	
}
