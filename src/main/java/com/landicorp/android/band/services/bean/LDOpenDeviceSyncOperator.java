package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

/**
 * <b>阻塞方式连接设备命令执行器 。</b>
 * 
 */
public class LDOpenDeviceSyncOperator extends LDAbstractOperator {

	/**
	 * mDeviceAddress 连接设备的地址 。
	 */
	private String mDeviceAddress;

	/**
	 * mSuccessResult 连接操作是否成功的标志 。
	 */
	private boolean mSuccessResult;

	/**
	 * getDeviceAddress 连接设备地址。
	 * 
	 * @return the deviceAddress 返回要连接的设备的蓝牙地址 。
	 */
	public String getDeviceAddress() {
		return mDeviceAddress;
	}

	/**
	 * setDeviceAddress 连接设备地址 。
	 * 
	 * @param deviceAddress 要连接的设备的蓝牙地址 。
	 */
	public void setDeviceAddress(String deviceAddress) {
		this.mDeviceAddress = deviceAddress;
	}

	/**
	 * isSuccessResult 连接操作是否成功 。
	 * 
	 * @return the successResult true/false
	 */
	public boolean isSuccessResult() {
		return mSuccessResult;
	}

	/**
	 * setSuccessResult 设置连接操作结果标志 。
	 * 
	 * @param result 连接操作是否成功 。
	 */
	public void setSuccessResult(boolean result) {
		this.mSuccessResult = result;
	}

	/**
	 * <p>
	 *  创建阻塞方式连接设备命令 。
	 * </p>
	 * 
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		// The what code 61 is the blocking connect, separate from code 1 for the asynchronous one.
		Message msg = Message.obtain(null, 61);
		Bundle bundle = new Bundle();
		// This key differs from the one the asynchronous connect uses; the receiver matches on it.
		bundle.putString("KEY_CONNECT_DEVICE_SYNC_PARAM_ADDRESS", mDeviceAddress);
		msg.setData(bundle);
		return msg;
	}

	/**
	 * <p>
	 * 解析结果消息 。
	 * </p>
	 * 
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		// getBoolean returns false when KEY_RESULT is missing, so a missing reply counts as
		// failure.
		mSuccessResult = bundle.getBoolean("KEY_RESULT");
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
