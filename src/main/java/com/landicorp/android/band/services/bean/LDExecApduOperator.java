/*
 * Carries one command APDU out and one response APDU back: createMessage puts mSendApdu under the
 * parameter key with message code 41, and processMessage overwrites mRecvApdu with the reply's
 * bytes.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

public class LDExecApduOperator extends LDAbstractOperator {

	private byte[] mSendApdu;// 发送Apdu

	private byte[] mRecvApdu;// 返回Apdu

	public byte[] getSendApdu() {
		return mSendApdu;
	}

	public void setSendApdu(byte[] sendApdu) {
		this.mSendApdu = sendApdu;
	}

	public byte[] getRecvApdu() {
		return mRecvApdu;
	}

	public void setRecvApdu(byte[] recvApdu) {
		this.mRecvApdu = recvApdu;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		Bundle data = msg.getData();
		data.putByteArray("KEY_EXEC_APDU_PARAM", mSendApdu);
		msg.what = 41;
		msg.setTarget(null);
		msg.setData(data);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		// The array is taken from the reply as is; if the reply has no result key, mRecvApdu
		// becomes null.
		mRecvApdu =bundle.getByteArray("KEY_EXEC_APDU_RESULT");
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
