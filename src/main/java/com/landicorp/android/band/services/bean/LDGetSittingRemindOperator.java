/*
 * Requests the long-sit reminder settings with a payload-free Message tagged what = 12. It stores
 * the parcelable LDLongSitReminder from the reply in the public field mData, which getData and
 * setData also read and write.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDLongSitReminder;

/**
 * 获取久坐提醒信息命令执行器
 * 
 */
public class LDGetSittingRemindOperator extends LDAbstractOperator {
	/**
	 * 久坐提醒信息
	 */
	public LDLongSitReminder mData;

	/**
	 * 久坐提醒信息
	 * @return 久坐提醒信息 。
	 */
	public LDLongSitReminder getData() {
		return mData;
	}
	
	/**
	 * 久坐提醒信息
	 * @param data LDLongSitReminder 
	 */
	public void setData(LDLongSitReminder data) {
		this.mData = data;
	}

	/**
	 * <p>创建获取久坐提醒信息命令</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 12;
		msg.setTarget(null);
		return msg;
	}

	/**
	 * <p>从普通消息中解析出久坐提醒信息</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		bundle.setClassLoader(LDLongSitReminder.class.getClassLoader());
		// The loader set just before lets the Bundle rebuild LDLongSitReminder. If the reply lacks
		// the key, mData becomes null.
		mData = bundle.getParcelable("KEY_GET_SITTING_REMIND_RESULT");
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
