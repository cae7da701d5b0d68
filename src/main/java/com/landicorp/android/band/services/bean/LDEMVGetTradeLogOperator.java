package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 获取交易流水
 */
public class LDEMVGetTradeLogOperator extends LDAbstractOperator {

	private int mResultCode;
	private ByteArrayOutputStream mCardLogList;

	public ByteArrayOutputStream getCardLogList() {
		return mCardLogList;
	}

	public void setCardLogList(ByteArrayOutputStream cardLogList) {
		this.mCardLogList = cardLogList;
	}

	public int getResultCode() {
		return mResultCode;
	}

	public void setResultCode(int resultCode) {
		this.mResultCode = resultCode;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 47;
		msg.setTarget(null);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		// The reply carries the result code and the raw card log bytes under separate keys; a
		// reply without card log bytes leaves the list empty.
		final Bundle bundle = msg.getData();
		final byte byteArray[] = bundle
				.getByteArray("KEY_EMV_GET_TRADE_LOG_RESULT_CARD_LOGS");
		mResultCode = bundle
				.getInt("KEY_EMV_GET_TRADE_LOG_RESULT_CODE");
		// A fresh stream is made on every reply, so a caller holding the previous one keeps the
		// old bytes.
		mCardLogList = new ByteArrayOutputStream();
		try {
			if (byteArray != null) mCardLogList.write(byteArray);
		} catch (IOException e) {
			// On a write failure the list is left null, so callers must handle a null log list.
			mCardLogList = null;
		}
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
