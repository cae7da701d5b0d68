package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

/**
 * <b>连接设备命令执行器 。</b>
 * 
 */
public class LDOpenDeviceOperator extends LDAbstractOperator {

	/**
	 * 连接设备的地址 。
	 */
	private String mDeviceAddress;

	/**
	 * 连接操作是否成功的标志 。
	 */
	private boolean mSuccessResult;
	
	/** 连接操作的结果码 。*/
	private int mResultCode;

	/**
	 * 连接设备地址 。
	 * 
	 * @return the deviceAddress 返回要连接的设备的蓝牙地址 。
	 */
	public String getDeviceAddress() {
		return mDeviceAddress;
	}

	/**
	 * 连接设备地址 。
	 * 
	 * @param deviceAddress 要连接的设备的蓝牙地址 。
	 */
	public void setDeviceAddress(String deviceAddress) {
		this.mDeviceAddress = deviceAddress;
	}

	/**
	 * 连接操作是否成功 。
	 * 
	 * @return the successResult true/false
	 */
	public boolean isSuccessResult() {
		return mSuccessResult;
	}

	/**
	 * 设置连接操作结果标志属性值 。
	 * @param result
	 */
	public void setSuccessResult(boolean result) {
		this.mSuccessResult = result;
	}
	
	/**
	 * 返回连接操作的结果代码 。
	 * @return 结果代码 。
	 */
	public int getResultCode() {
		return mResultCode;
	}

	/**
	 * 设置连接操作的结果代码 。
	 * @param resultCode 连接操作的结果代码 。
	 */
	public void setResultCode(int resultCode) {
		this.mResultCode = resultCode;
	}

	/**
	 * <p>
	 * 创建连接设备命令 。
	 * </p>
	 * 
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		// obtain(null, 1) sets no target and what = 1, which marks the asynchronous connect
		// command.
		Message msg = Message.obtain(null, 1);
		// A fresh bundle replaces the message data; the address may be null since isLegal always
		// passes.
		Bundle bundle = new Bundle();
		bundle.putString("KEY_ADDRESS", mDeviceAddress);
		msg.setData(bundle);
		return msg;
	}

	/**
	 * <p>
	 * 本命令执行器不需要对消息进行处理 。
	 * </p>
	 * 
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
	}

	/**
	 * <p>
	 * 本命令执行器不需要判断参数合法性 。
	 * </p>
	 * 
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#isLegal()
	 */
	@Override
	public boolean isLegal() {
		return true;
	}


}
