/*
 * Requests the fixed personal information with a payload-free Message tagged what = 29. It reads
 * the parcelable LDPersonalInfo from the reply into mPersonalInfo, which the getter returns and
 * the setter replaces.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDPersonalInfo;

/**
 * 获取个人固定信息命令执行器。
 * 
 */
public class LDGetPersonalInfoOperator extends LDAbstractOperator {
	/**
	 * 固定个人信息。
	 */
	private LDPersonalInfo mPersonalInfo;

	/**
	 * 固定个人信息。
	 * @return  个人固定信息
	 */
	public LDPersonalInfo getPersonalInfo() {
		return mPersonalInfo;
	}
	
	/**
	 * 固定个人信息。
	 * @param personalInfo 固定个人信息信息。
	 */
	public void setPersonalInfo(LDPersonalInfo personalInfo) {
		this.mPersonalInfo = personalInfo;
	}

	/** 
	 * <p> 创建获取个人固定信息命令。</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 29;
		msg.setTarget(null);
		return msg;
	}

	/** 
	 * <p> 从普通消息中读取个人固定信息 </p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		bundle.setClassLoader(LDPersonalInfo.class.getClassLoader());
		// The generic getParcelable takes its type from the field, so no cast is written. The
		// loader set just before lets the Bundle rebuild LDPersonalInfo, and a missing key yields
		// null.
		mPersonalInfo = bundle.getParcelable("KEY_GET_PERSONAL_INFO_RESULT");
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
