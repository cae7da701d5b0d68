package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.emv.bean.LDEMVAccountInfo;

/**
 * 获取 EMV 银行账户信息命令执行器。
 * 
 */
public class LDGetEMVAccountInfoOperator extends LDAbstractOperator {
	/**
	 * 应用标识
	 */
	private String mAID;
	/**
	 * 银行账户信息
	 */
	private LDEMVAccountInfo mEMVAccountInfo;
	
	public String getAID() {
		return mAID;
	}
	
	public void setAID(String aid) {
		this.mAID = aid;
	}
	
	public LDEMVAccountInfo getEMVAccountInfo() {
		return mEMVAccountInfo;
	}
	
	public void setEMVAccountInfo(LDEMVAccountInfo emvAccountInfo) {
		this.mEMVAccountInfo = emvAccountInfo;
	}

	/** 
	 * 创建获取 EMV 银行账户信息命令操作的消息体
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		// getData creates an empty bundle on demand, so the put below always has a bundle to write
		// into.
		Bundle bundle = msg.getData();
		// A null AID is still stored; no check is made because isLegal always returns true.
		bundle.putString("KEY_GET_EMV_ACCOUNT_INFO_PARAM", mAID);
		msg.what = 45;
		msg.setTarget(null);
		// This hands back the bundle getData returned, so the putString above is already in place.
		msg.setData(bundle);
		return msg;
	}

	/** 
	 * 处理获取 EMV 银行账户信息命令操作的返回信息
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		bundle.setClassLoader(LDEMVAccountInfo.class.getClassLoader());
		// The class loader is set before the read; the result is null
		// if the key is absent.
		mEMVAccountInfo = (LDEMVAccountInfo) bundle.getParcelable("KEY_GET_EMV_ACCOUNT_INFO_RESULT");
	}

	/** 
	 * 获取 EMV 银行账户信息命令操作的输入参数有效性判断
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#isLegal()
	 */
	@Override
	public boolean isLegal() {
		return true;
	}

}
