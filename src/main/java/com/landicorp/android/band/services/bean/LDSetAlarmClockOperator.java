/*
 * Sends one alarm setting. The caller sets mIndex and optionally mAlarmClockRecord. createMessage
 * packs the index's int value and, when present, the record into the Bundle of a Message with what
 * = 26. processMessage reads nothing back, so both fields keep what the caller set.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDAlarmClockRecord;

/**
 * 设置闹钟命令执行器
 * 
 */
public class LDSetAlarmClockOperator extends LDAbstractOperator {

	/**
	 * 闹铃枚举。
	 */
	private LDAlarmClockRecord.LDAlarmIdEnum		mIndex;
	
	/**
	 * 闹铃提醒记录。
	 */
	private LDAlarmClockRecord	mAlarmClockRecord;

	/**
	 * 闹铃枚举。
	 * @return  闹铃枚举
	 */
	public LDAlarmClockRecord.LDAlarmIdEnum getIndex() {
		return mIndex;
	}

	/**
	 * 闹铃枚举。
	 * @param index 闹铃枚举
	 */
	public void setIndex(LDAlarmClockRecord.LDAlarmIdEnum index) {
		this.mIndex = index;
	}
	
	/**
	 * 闹铃提醒记录
	 * @return 闹铃提醒记录
	 */
	public LDAlarmClockRecord getAlarmClockRecord() {
		return mAlarmClockRecord;
	}

	/**
	 * 闹铃提醒记录
	 * @param alarmClockRecord 闹铃提醒记录
	 */
	public void setAlarmClockRecord(LDAlarmClockRecord alarmClockRecord) {
		this.mAlarmClockRecord = alarmClockRecord;
	}
	
	/** 
	 * <p> 创建设置闹钟命令操作的消息体</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		Bundle bundle = msg.getData();
		// mIndex must be set before this call, because value() on a null index throws
		// NullPointerException.
		bundle.putInt("KEY_SET_ALARM_PARAM_INDEX", mIndex.value());
		// A null record is left out, so the request then carries only the index key.
		if(mAlarmClockRecord != null)
		{
			bundle.putParcelable("KEY_SET_ALARM_PARAM_RECORD", mAlarmClockRecord);
		}
		msg.what = 26;
		msg.setTarget(null);		
		msg.setData(bundle);
		return msg;
	}

	/** 
	 * <p> 处理设置闹钟命令操作的返回数据</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {

	}

	/** 
	 * <p>判断设置闹钟命令操作的输入参数是否合法</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#isLegal()
	 */
	@Override
	public boolean isLegal() {
		return true;
	}

}
