/*
 * Delete command built with "FC03". P1 is copied from readFileType each time toBytes runs, so it
 * can be set after construction, and P2 is always zero. A response only triggers onDelSucc.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;

public class DelFileOrRecords extends BaseCommandCell {

	public BasicReaderListeners.DelFilesOrRecordsListener delFilesOrRecordsListener = null;
	public byte readFileType;
	public boolean isRestartRead;
	
	public DelFileOrRecords() {
		super("FC03");
	}

	@Override
	public byte[] toBytes() {
		ucP1 = this.readFileType;
		ucP2 = 0x00;
		return super.toBytes();
	}

	@Override
	protected void processResponseData() {
		if (delFilesOrRecordsListener != null) {
			delFilesOrRecordsListener.onDelSucc();
		}
	}
	
}
