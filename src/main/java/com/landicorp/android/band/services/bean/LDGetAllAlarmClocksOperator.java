/*
 * Requests every alarm clock with message code 539 and gathers the records from up to five fixed
 * reply keys into one list. createMessage sends no data and does not call setTarget.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDAlarmClockRecord;

import java.util.ArrayList;
import java.util.List;

public class LDGetAllAlarmClocksOperator extends LDAbstractOperator {
	private List<LDAlarmClockRecord> mAlarmClockRecords;

	@Override
	public android.os.Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 539;
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		bundle.setClassLoader(LDAlarmClockRecord.class.getClassLoader());
		// Each reply builds a new list holding only the slots whose keys are present, in slot
		// order 1 to 5; for example a reply with just ALARM2 and ALARM4 gives a list of two, with
		// ALARM2 at index 0. A key present with a null value adds a null entry.
		mAlarmClockRecords = new ArrayList<LDAlarmClockRecord>();
		if (bundle.containsKey("KEY_GET_ALARM1_RECORD")) {
			mAlarmClockRecords.add((LDAlarmClockRecord) bundle.getParcelable("KEY_GET_ALARM1_RECORD"));
		}
		if (bundle.containsKey("KEY_GET_ALARM2_RECORD")) {
			mAlarmClockRecords.add((LDAlarmClockRecord) bundle.getParcelable("KEY_GET_ALARM2_RECORD"));
		}
		if (bundle.containsKey("KEY_GET_ALARM3_RECORD")) {
			mAlarmClockRecords.add((LDAlarmClockRecord) bundle.getParcelable("KEY_GET_ALARM3_RECORD"));
		}
		if (bundle.containsKey("KEY_GET_ALARM4_RECORD")) {
			mAlarmClockRecords.add((LDAlarmClockRecord) bundle.getParcelable("KEY_GET_ALARM4_RECORD"));
		}
		if (bundle.containsKey("KEY_GET_ALARM5_RECORD")) {
			mAlarmClockRecords.add((LDAlarmClockRecord) bundle.getParcelable("KEY_GET_ALARM5_RECORD"));
		}

	}

	public List<LDAlarmClockRecord> getmAlarmClockRecords() {
		return mAlarmClockRecords;
	}

	public void setmAlarmClockRecords(List<LDAlarmClockRecord> mAlarmClockRecords) {
		this.mAlarmClockRecords = mAlarmClockRecords;
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
