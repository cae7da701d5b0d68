/*
 * Sends a parameterless request with message code 14 and unparcels the LDSportRecord from the
 * reply into mSportRecord.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDSportRecord;

/**
 * 获取当前运动状态
 */
public class LDGetCurrentSportRecordOperator extends LDAbstractOperator {

	private LDSportRecord mSportRecord;

	public LDSportRecord getSportRecord() {
		return mSportRecord;
	}

	public void setSportRecord(LDSportRecord sportRecord) {
		this.mSportRecord = sportRecord;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 14;
		msg.setTarget(null);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		// The class loader must be set before getParcelable so the Bundle can find LDSportRecord;
		// a missing key leaves mSportRecord null.
		bundle.setClassLoader(LDSportRecord.class.getClassLoader());
		mSportRecord = bundle
				.getParcelable("KEY_GET_CURRENT_SPORT_RECORD_RESULT");
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
