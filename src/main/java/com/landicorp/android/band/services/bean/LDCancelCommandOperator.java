package com.landicorp.android.band.services.bean;

import android.os.Message;

/**
 * 取消指令: cancels the command the band is running.
 */
public class LDCancelCommandOperator extends LDAbstractOperator {

	@Override
	public boolean isLegal() {
		return true;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 70;
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
	}
}
