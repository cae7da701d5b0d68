package com.landicorp.android.band.services.bean;

import android.os.Message;

/**
 * 查找手环: asks the band to make itself noticed.
 */
public class LDFindDeviceOperator extends LDAbstractOperator {

	@Override
	public boolean isLegal() {
		return true;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 6;
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
	}
}
