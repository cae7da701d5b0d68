/*
 * Sends a parameterless request with message code 3 and stores the integer from the reply's
 * KEY_BATTERY in mBattery.
 */
package com.landicorp.android.band.services.bean;

import android.os.Message;

/**
 * 获取电池电量
 */
public class LDGetBatteryOperator extends LDAbstractOperator {

	private int mBattery;

	public int getBattery() {
		return mBattery;
	}

	public void setBattery(int battery) {
		this.mBattery = battery;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 3;
		msg.setTarget(null);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		// An absent key reads as 0, indistinguishable from a reported 0.
		mBattery = msg.getData().getInt("KEY_BATTERY");
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
