/*
 * File or record read command built with "FC02". toBytes sets P1 from readFileType and P2 from
 * isRestartRead. It hex-encodes fileName as the payload only when fileName is non-empty. Raw
 * response bytes go out through one of two callbacks.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;
import com.landicorp.robert.comm.util.StringUtil;

public class ReadFilesRecords extends BaseCommandCell {

	public BasicReaderListeners.ReadFilesOrRecordsListener readFilesOrRecordsListener = null;
	public byte readFileType;
	public boolean isRestartRead;//true时P2为0x00，否则为0x01
	public byte[] fileName;
	
	public ReadFilesRecords() {
		super("FC02");
	}

	@Override
	public byte[] toBytes() {
		ucP1 = this.readFileType;
		if(this.isRestartRead)
			ucP2 = 0x00;
		else
			ucP2 = 0x01;
		if(this.fileName != null && this.fileName.length > 0)
			map.put("RAW_SEND_DATA", StringUtil.byte2HexStr(this.fileName));
		return super.toBytes();
	}

	@Override
	protected void processResponseData() {
		if (readFilesOrRecordsListener != null) {
			readFilesOrRecordsListener.onReadSucc(this.respRawData);
		}
	}

	/**
	 * Forwards the same raw response bytes to onReadSuccNeedGoOn rather than onReadSucc.
	 */
	@Override
	protected void processResponseDataNeedGoOn() {
		if (readFilesOrRecordsListener != null) {
			readFilesOrRecordsListener.onReadSuccNeedGoOn(this.respRawData);
		}
		
	}
	
}
