/*
 * Sends a parameterless request with message code 4 and unparcels the LDDeviceInfo from the reply
 * into mDeviceInfo.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDDeviceInfo;

/**
 * 获取设备信息
 */
public class LDGetDeviceInfoOperator extends LDAbstractOperator {

	private LDDeviceInfo mDeviceInfo;

	public LDDeviceInfo getDeviceInfo() {
		return mDeviceInfo;
	}

	public void setDeviceInfo(LDDeviceInfo deviceInfo) {
		this.mDeviceInfo = deviceInfo;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 4;
		msg.setTarget(null);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		// A null message returns early and keeps the previous mDeviceInfo.
		if (msg == null) {
			return;
		}
		Bundle bundle = msg.getData();
		// The class loader lets the Bundle resolve LDDeviceInfo during getParcelable; a missing
		// key leaves mDeviceInfo null.
		bundle.setClassLoader(LDDeviceInfo.class.getClassLoader());
		mDeviceInfo = bundle.getParcelable("KEY_DEVICE_INFO");
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
