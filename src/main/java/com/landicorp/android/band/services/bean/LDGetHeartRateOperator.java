/*
 * Sends a payload-free request with what = 68. It reads the single int heart rate from the reply
 * Bundle into mHeartRate, which getHeartRate returns.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

/**
 * 
 * 获取心率值命令执行器。
 *
 *
 */
public class LDGetHeartRateOperator extends LDAbstractOperator {

	/**
	 * 心率值。
	 */
	private int mHeartRate;
	
	/**
	 * 心率值。
	 */
	public int getHeartRate() {
		return mHeartRate;
	}
	
	/**
	 * 心率值。
	 */
	public void setHeartRate(int heartRate) {
		this.mHeartRate = heartRate;
	}

	/** 
	 * <p>创建获取心率值命令执行器 </p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 68;
		msg.setTarget(null);
		return msg;
	}

	/** 
	 * <p> 从普通消息中解析出心率值</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		// getInt returns 0 when the key is absent, so a reply without a value overwrites any
		// earlier reading with 0.
		mHeartRate = bundle.getInt("KEY_GET_HEART_RATE_RESULT");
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
