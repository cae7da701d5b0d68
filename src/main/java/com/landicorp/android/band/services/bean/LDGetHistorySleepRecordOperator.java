/*
 * Fetches one stored sleep record chosen by tag. The caller sets mIndex, and createMessage writes
 * its int value into the request Bundle with what = 20. processMessage reads the parcelable
 * LDSleepRecord from the reply into mSleepRecord. setIndex must come first, since createMessage
 * calls value() on mIndex and a null index throws NullPointerException.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDSleepDayEnum;
import com.landicorp.android.band.bean.LDSleepRecord;

/**
 * 获取历史睡眠数据命令执行器。
 * 
 *
 *
 */
public class LDGetHistorySleepRecordOperator extends LDAbstractOperator {
	/**
	 * 睡眠数据记录。
	 */
	private LDSleepRecord mSleepRecord;
	/**
	 * 标签。
	 */
	private LDSleepDayEnum mIndex;

	/**
	 * 睡眠数据记录。
	 * 
	 * @return 睡眠数据记录
	 */
	public LDSleepRecord getSleepRecord() {
		return mSleepRecord;
	}

	/**
	 * 睡眠数据记录。
	 * 
	 */
	public void setSleepRecord(LDSleepRecord mSleepRecord) {
		this.mSleepRecord = mSleepRecord;
	}

	/**
	 * 标签。
	 * 
	 * @return 对应的标签枚举
	 */
	public LDSleepDayEnum getIndex() {
		return mIndex;
	}

	/**
	 * 标签。
	 */
	public void setIndex(LDSleepDayEnum index) {
		this.mIndex = index;
	}

	/**
	 * <p>
	 * 创建获取历史睡眠数据命令
	 * </p>
	 * 
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		Bundle bundle = msg.getData();
		// Only the enum's int value travels in the request, not the enum object itself.
		bundle.putInt("KEY_GET_HISTORY_SLEEP_RECORD_PARAM",
				mIndex.value());
		msg.setData(bundle);
		msg.what = 20;
		msg.setTarget(null);
		return msg;
	}

	/**
	 * <p>
	 * 从普通消息中解析睡眠数据
	 * </p>
	 * 
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		// The loader has to be in place before getParcelable, or the Bundle cannot rebuild
		// LDSleepRecord. A missing key sets mSleepRecord to null.
		bundle.setClassLoader(LDSleepRecord.class.getClassLoader());
		mSleepRecord = (LDSleepRecord) bundle
				.getParcelable("KEY_GET_HISTORY_SLEEP_RECORD_RESULT");
	}

	/**
	 * <p>
	 * 本命令执行器不需要判断参数合法性。
	 * </p>
	 * 
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#isLegal()
	 */
	@Override
	public boolean isLegal() {
		return true;
	}

}
