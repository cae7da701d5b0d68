/*
 * Sends request code 33 with no data and reads nothing from the reply, so the caller learns no
 * outcome.
 */
package com.landicorp.android.band.services.bean;

import android.os.Message;

/**
 * 删除本地消费记录: the band's trade records.
 */
public class LDDeleteConsumeReocrdOperator extends LDAbstractOperator {

	@Override
	public boolean isLegal() {
		return true;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 33;
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
	}
}
