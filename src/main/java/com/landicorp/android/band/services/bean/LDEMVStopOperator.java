/*
 * Sends a parameterless request with message code 56 and keeps the integer result code from its
 * reply in mResultCode.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

/**
 * EMV终止交易
 */
public class LDEMVStopOperator extends LDAbstractOperator {

	private int mResultCode;

	public int getResultCode() {
		return mResultCode;
	}

	public void setResultCode(int resultCode) {
		this.mResultCode = resultCode;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		Bundle data = msg.getData();
		msg.what = 56;
		msg.setTarget(null);
		msg.setData(data);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		final Bundle bundle = msg.getData();
		// A reply without this key yields 0, the same as a reply carrying 0, so the two cannot be
		// told apart here.
		mResultCode = bundle.getInt("KEY_EMV_STOP_RESULT_CODE");
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
