/*
 * Sends the issuer data held in mIssData under one key with message code 55, and turns the reply
 * into a result code plus a byte stream of script result data. Set mIssData before createMessage,
 * which copies the reference at that moment; processMessage replaces both result fields on each
 * reply.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * EMV二次授权
 * 
 */
public class LDEMVSecondIssuanceOperator extends LDAbstractOperator {

	private int mResultCode;
	private byte[] mIssData;// 二次授权数据
	private ByteArrayOutputStream mScriptRltData;// 脚本结果

	public int getResultCode() {
		return mResultCode;
	}

	public void setResultCode(int resultCode) {
		this.mResultCode = resultCode;
	}

	public byte[] getIssData() {
		return mIssData;
	}

	public void setIssData(byte[] issData) {
		this.mIssData = issData;
	}

	public ByteArrayOutputStream getScriptRltData() {
		return mScriptRltData;
	}

	public void setScriptRltData(ByteArrayOutputStream scriptRltData) {
		this.mScriptRltData = scriptRltData;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		// getData creates an empty Bundle when the obtained message has none, so parameters can be
		// added before setData stores it back.
		Bundle data = msg.getData();
		data.putByteArray("KEY_EMV_SECOND_ISSUANCE_PARAM_ISSUE_DATA",
				mIssData);
		msg.what = 55;
		msg.setTarget(null);
		msg.setData(data);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		final Bundle bundle = msg.getData();
		mResultCode = bundle
				.getInt("KEY_EMV_SECOND_ISSUANCE_RESULT_CODE");
		final byte byteArray[] = bundle
				.getByteArray("KEY_EMV_SECOND_ISSUANCE_RESULT_SCRIPT_DATA");
		// A fresh stream per reply keeps bytes from an earlier reply out; missing script data
		// leaves it empty, and an IOException leaves it null, so readers must check for both.
		mScriptRltData = new ByteArrayOutputStream();
		try {
			if (byteArray != null) mScriptRltData.write(byteArray);
		} catch (IOException e) {
			mScriptRltData = null;
		}
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
