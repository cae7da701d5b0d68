/*
 * Builds a request with message code 57 and no parameters, then reads a single integer from the
 * reply into mResultCode; the reply key name mentions the kernel version.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

/**
 * 获取EMV内核版本号
 */
public class LDEMVInitOperator extends LDAbstractOperator {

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
		msg.what = 57;
		msg.setTarget(null);
		msg.setData(data);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		final Bundle bundle = msg.getData();
		// Bundle.getInt yields 0 when the reply lacks this key.
		mResultCode = bundle.getInt("KEY_GET_EMV_KERNEL_VERSION_RESULT");
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
