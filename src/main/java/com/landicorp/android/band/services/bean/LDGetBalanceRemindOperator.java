/*
 * Sends a parameterless request with message code 25 and stores the reply's byte array as
 * mBalance, which is also a public field.
 */
package com.landicorp.android.band.services.bean;

import android.os.Message;

public class LDGetBalanceRemindOperator extends LDAbstractOperator {

	public byte[] mBalance;

	public byte[] getBalance() {
		return mBalance;
	}

	public void setBalance(byte[] balance) {
		this.mBalance = balance;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 25;
		msg.setTarget(null);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		// A missing key leaves mBalance null, replacing any earlier value.
		mBalance = msg.getData().getByteArray(
				"KEY_GET_BALANCE_REMIND_RESULT");
	}

	@Override
	public boolean isLegal() {
		return true;
	}

	
}
