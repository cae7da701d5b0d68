/*
 * Sends request code 43 with no data; the reply is ignored, so success and failure look alike to
 * the caller.
 */
package com.landicorp.android.band.services.bean;

import android.os.Message;

/**
 * 安全芯片下电: powers the band's secure element off.
 */
public class LDPowerOffSEOperator extends LDAbstractOperator {

	@Override
	public boolean isLegal() {
		return true;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 43;
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
	}
}
