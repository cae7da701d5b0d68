/*
 * Sends an LDCalCalorieParameter with message code 5 and stores the integer the reply returns in
 * mCalorie, which is public as well as behind a getter. Set the parameter before createMessage,
 * since the reference is put into the Bundle as it stands then.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDCalCalorieParameter;

/**
 * 计算热量 
 */
public class LDGetCalorieOperator extends LDAbstractOperator {

	public int mCalorie;
	private LDCalCalorieParameter mCalCalorieParameter;

	public int getCalorie() {
		return mCalorie;
	}

	public void setCalorie(int calorie) {
		this.mCalorie = calorie;
	}

	public LDCalCalorieParameter getCalCalorieParameter() {
		return mCalCalorieParameter;
	}

	public void setCalCalorieParameter(LDCalCalorieParameter calCalorieParameter) {
		this.mCalCalorieParameter = calCalorieParameter;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		Bundle data = msg.getData();
		data.putParcelable("KEY_CALC_CALORIE_PARAM",
				mCalCalorieParameter);
		msg.what = 5;
		msg.setTarget(null);
		msg.setData(data);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		// A reply without KEY_GET_CALORIE gives 0.
		mCalorie = msg.getData().getInt("KEY_GET_CALORIE");
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
