/*
 * Asks for one alarm clock by slot with message code 27 and unparcels the returned
 * LDAlarmClockRecord. setIndex must come before createMessage, which sends the enum's value() as
 * an int.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDAlarmClockRecord;

/**
 * 获取闹钟
 */
public class LDGetAlarmClockOperator extends LDAbstractOperator {

	private LDAlarmClockRecord.LDAlarmIdEnum mIndex;
	private LDAlarmClockRecord mAlarmClockRecord;
	
	public LDAlarmClockRecord.LDAlarmIdEnum getIndex() {
		return mIndex;
	}
	public void setIndex(LDAlarmClockRecord.LDAlarmIdEnum index) {
		mIndex = index;
	}
	public LDAlarmClockRecord getAlarmClockRecord() {
		return mAlarmClockRecord;
	}
	public void setAlarmClockRecord(LDAlarmClockRecord alarmClockRecord) {
		mAlarmClockRecord = alarmClockRecord;
	}
	
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		Bundle data = msg.getData();
		// A null mIndex throws NullPointerException here.
		data.putInt("KEY_GET_ALARM_PARAM_INDEX", mIndex.value());
		msg.what = 27;
		msg.setTarget(null);
		msg.setData(data);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		// The Bundle needs the class loader that knows LDAlarmClockRecord before getParcelable,
		// otherwise unparcelling the record can fail to find the class.
		bundle.setClassLoader(LDAlarmClockRecord.class.getClassLoader());
		mAlarmClockRecord = bundle.getParcelable("KEY_GET_ALARM_RESULT");
	}

	@Override
	public boolean isLegal() {
		return true;
	}
}
