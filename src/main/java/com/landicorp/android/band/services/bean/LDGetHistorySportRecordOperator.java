/*
 * Fetches one stored sport record selected by tag. The caller sets mIndex, and createMessage packs
 * its int value into the request Bundle with what = 16. processMessage reads the parcelable
 * LDSportRecord from the reply into mSportRecord. Because value() is called on mIndex, it must be
 * set before createMessage or a NullPointerException is thrown.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDSportDayEnum;
import com.landicorp.android.band.bean.LDSportRecord;

/**
 * 
 * 获取历史运动数据命令执行器
 * 
 */
public class LDGetHistorySportRecordOperator extends LDAbstractOperator {
	
	/**
	 * 运动数据记录
	 */
	private LDSportRecord mSportRecord;
	/**
	 * 标签。
	 */
	private LDSportDayEnum mIndex;
	
	/**
	 *  运动数据记录
	 *  @return 运动数据记录
	 */
	public LDSportRecord getSportRecord() {
		return mSportRecord;
	}
	
	/**
	 *  运动数据记录
	 */
	public void setSportRecord(LDSportRecord mSportRecord) {
		this.mSportRecord = mSportRecord;
	}
	
	/**
	 * 标签。
	 * @return 标签
	 */
	public LDSportDayEnum getIndex() {
		return mIndex;
	}
	
	/**
	 * 标签。
	 */
	public void setIndex(LDSportDayEnum index) {
		this.mIndex = index;
	}

	/** 
	 * <p>创建获取历史运动数据命令</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		Bundle bundle = msg.getData();
		// Only the tag's int form is sent; the reply is matched to it only by the record returned.
		bundle.putInt("KEY_GET_HISTORY_SPORT_RECORD_PARAM", mIndex.value());
		msg.setData(bundle);
		msg.what = 16;
		msg.setTarget(null);
		return msg;
	}

	/** 
	 * <p>从普通消息中解析运动数据</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		// The loader must be set before the read so LDSportRecord can be unparceled. An absent key
		// yields null.
		bundle.setClassLoader(LDSportRecord.class.getClassLoader());
		mSportRecord = (LDSportRecord) bundle.getParcelable("KEY_GET_HISTORY_SPORT_RECORD_RESULT");
	}

	/** 
	 * <p>本命令执行器不需要判断参数合法性。</p> 
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#isLegal()
	 */
	@Override
	public boolean isLegal() {
		return true;
	}

}
