/*
 * Packs the trade type, amount, date bytes and force-online flag into a request with message code
 * 53, then reads back a result code and the candidate AID bytes. The setters must be called before
 * createMessage, since it copies whatever the fields hold at that moment; unset ints go out as 0
 * and an unset date as null. Each reply replaces mResultCode and mAIDCandiateList.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * EMV开始交易
 */
public class LDEMVStartTradeOperator extends LDAbstractOperator {

	private int mResultCode;
	private int mTradeType;// 交易类型
	private int mAmount;// 金额
	private byte[] mDate;// 交易日期
	private int mForceOnline;// 强制联机
	private ByteArrayOutputStream mAIDCandiateList;// 候选AID列表

	public int getResultCode() {
		return mResultCode;
	}

	public void setResultCode(int resultCode) {
		this.mResultCode = resultCode;
	}

	public int getTradeType() {
		return mTradeType;
	}

	public void setTradeType(int tradeType) {
		this.mTradeType = tradeType;
	}

	public int getAmount() {
		return mAmount;
	}

	public void setAmount(int amount) {
		this.mAmount = amount;
	}

	public byte[] getDate() {
		return mDate;
	}

	public void setDate(byte[] date) {
		this.mDate = date;
	}

	public int getForceOnline() {
		return mForceOnline;
	}

	public void setForceOnline(int forceOnline) {
		this.mForceOnline = forceOnline;
	}

	public ByteArrayOutputStream getAIDCandiateList() {
		return mAIDCandiateList;
	}

	public void setAIDCandiateList(ByteArrayOutputStream candiateList) {
		this.mAIDCandiateList = candiateList;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		Bundle data = msg.getData();
		data.putInt("KEY_EMV_START_TRADE_PARAM_TRADE_TYPE", mTradeType);
		data.putInt("KEY_EMV_START_TRADE_PARAM_AMOUNT", mAmount);
		data.putByteArray("KEY_EMV_START_TRADE_PARAM_DATE", mDate);
		data.putInt("KEY_EMV_START_TRADE_PARAM_FORCEONLINE", mForceOnline);
		msg.what = 53;
		msg.setTarget(null);
		msg.setData(data);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		final Bundle bundle = msg.getData();
		mResultCode = bundle.getInt("KEY_EMV_START_TRADE_RESULT_CODE");
		final byte[] byteArray = bundle
				.getByteArray("KEY_EMV_START_TRADE_RESULT_CANDIDATE_AIDS");
		// A new stream is built per reply; with no candidate AID bytes in the reply it stays empty
		// (size 0), and if the write fails with IOException the field is set to null, so readers
		// must check for both cases.
		mAIDCandiateList = new ByteArrayOutputStream();
		try {
			if (byteArray != null) mAIDCandiateList.write(byteArray);
		} catch (IOException e) {
			mAIDCandiateList = null;
		}
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
