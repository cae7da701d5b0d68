/*
 * Sends code 8 with no data; the reply's boolean says whether the band took the binding.
 */
package com.landicorp.android.band.services.bean;

import android.os.Message;

/**
 * 绑定手环: whether the band took the binding.
 */
public class LDBindingDeviceOperator extends LDAbstractOperator {

	private boolean mBindSuccess;

	public boolean isBindSuccess() {
		return mBindSuccess;
	}

	@Override
	public boolean isLegal() {
		return true;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 8;
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		// A missing key, as in the empty reply after a time-out, reads as false.
		mBindSuccess = msg.getData().getBoolean("KEY_BIND_DEVICE_RESULT");
	}
}
