package com.landicorp.android.band.services.bean;

import android.os.Message;

/**
 * 清除跑步记录: whether the band cleared them.
 */
public class LDClearRunningRecordsOperator extends LDAbstractOperator {

	private boolean mResult;

	public boolean getResult() {
		return mResult;
	}

	@Override
	public boolean isLegal() {
		return true;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 120;
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		// A missing key reads as false.
		mResult = msg.getData().getBoolean("KEY_CLEAR_RUNNING_RECORDS");
	}
}
