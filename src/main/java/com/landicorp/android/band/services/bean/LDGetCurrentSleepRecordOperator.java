/*
 * Sends a parameterless request with message code 19 and unparcels the LDSleepRecord from the
 * reply into mSleepRecord.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDSleepRecord;

/**
 * 获取当前睡眠状态
 */
public class LDGetCurrentSleepRecordOperator extends LDAbstractOperator {

	private LDSleepRecord mSleepRecord;

	public LDSleepRecord getSleepRecord() {
		return mSleepRecord;
	}

	public void setSleepRecord(LDSleepRecord sleepRecord) {
		this.mSleepRecord = sleepRecord;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 19;
		msg.setTarget(null);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		// The class loader must be set before getParcelable so the Bundle can find LDSleepRecord;
		// a missing key leaves mSleepRecord null.
		bundle.setClassLoader(LDSleepRecord.class.getClassLoader());
		mSleepRecord = bundle
				.getParcelable("KEY_GET_CURRENT_SLEEP_RECORD_RESULT");
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
