/*
 * Requests the current sport data with what = 72 and no payload. It then reads the parcelable
 * LDSimpleSportData from the reply into data, which is exposed only through getSimpleSportData.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDSimpleSportData;

/**
 * 
 *  获取当前运动数据命令执行器
 *
 */
public class LDGetLDSimpleSportDataOperator extends LDAbstractOperator {
	
	private LDSimpleSportData data;
	
	/** 
	 * <p>创建获取当前运动数据命令</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		// The pooled Message gets only its what code; its data Bundle stays empty.
		Message msg = Message.obtain();
		msg.what = 72;
		return msg;
	}

	/** 
	 * <p>从普通消息中获取当前运动数据</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		// This must precede getParcelable so LDSimpleSportData can be rebuilt. An absent key gives
		// null.
		bundle.setClassLoader(LDSimpleSportData.class.getClassLoader());
		data = (LDSimpleSportData) bundle.getParcelable("KEY_GET_CURRENT_SPORT_DATA_RESULT");
	}

	/**
	 * @return 当前运动数据
	 */
	public LDSimpleSportData getSimpleSportData() {
		return data;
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
