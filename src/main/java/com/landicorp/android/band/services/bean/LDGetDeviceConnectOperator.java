/*
 * Sends a parameterless request with message code 60 and stores the reply's boolean in mConnected,
 * a public field.
 */
package com.landicorp.android.band.services.bean;

import android.os.Message;

/**
 * 获取设备是否已连接
 */
public class LDGetDeviceConnectOperator extends LDAbstractOperator {

	public boolean mConnected;

	public boolean isConnected() {
		return mConnected;
	}

	public void setConnect(boolean connect) {
		this.mConnected = connect;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 60;
		msg.setTarget(null);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		// The key is spelled KEY_IS_CONNNECT and must match the reply's key exactly; if absent,
		// getBoolean gives false.
		mConnected = msg.getData().getBoolean("KEY_IS_CONNNECT");
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
