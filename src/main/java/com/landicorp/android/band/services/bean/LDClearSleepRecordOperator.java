/*
 * Sends request code 21 with the tag of each sleep day given, in list order, as an int array;
 * nothing is read from the reply.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDSleepDayEnum;

import java.util.List;

/**
 * 删除睡眠记录: the sleep days given, by their tags.
 */
public class LDClearSleepRecordOperator extends LDAbstractOperator {

	private List<LDSleepDayEnum> mIndex;

	public void setIndex(List<LDSleepDayEnum> index) {
		this.mIndex = index;
	}

	/** Only with at least one day to delete. */
	@Override
	public boolean isLegal() {
		return mIndex != null && !mIndex.isEmpty();
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 21;
		// This relies on isLegal having been checked first: a null list would throw here.
		int[] tags = new int[mIndex.size()];
		for (int i = 0; i < tags.length; i++) {
			tags[i] = mIndex.get(i).value();
		}
		Bundle bundle = new Bundle();
		bundle.putIntArray("KEY_CLEAR_SLEEP_RECORD_PARAM", tags);
		msg.setData(bundle);
		return msg;
	}

	/**
	 * Nothing is read back, so the caller learns no outcome.
	 */
	@Override
	public void processMessage(Message msg) {
	}
}
