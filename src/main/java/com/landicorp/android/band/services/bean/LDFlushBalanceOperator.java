package com.landicorp.android.band.services.bean;

import android.os.Message;

/**
 * 刷新余额: the card balance of every application on the band.
 */
public class LDFlushBalanceOperator extends LDAbstractOperator {

	@Override
	public boolean isLegal() {
		return true;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 39;
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
	}
}
