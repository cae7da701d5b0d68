package com.landicorp.android.band.services.bean;

import android.os.Message;

/**
 * 恢复出厂设置: the service answers with an empty message.
 */
public class LDRestoreFactoryOperator extends LDAbstractOperator {

	@Override
	public boolean isLegal() {
		return true;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 128;
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
	}
}
