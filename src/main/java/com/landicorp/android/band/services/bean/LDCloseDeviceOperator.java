package com.landicorp.android.band.services.bean;

import android.os.Message;

/**
 * 断开手环: the service drops the link and forgets the band's address.
 */
public class LDCloseDeviceOperator extends LDAbstractOperator {

	@Override
	public boolean isLegal() {
		return true;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 2;
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
	}
}
