package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDStepSize;

/**
 * <b>获取步长命令执行器。 </b>
 * 
 */
public class LDGetStepLengthOperator extends LDAbstractOperator {

	/**
	 * 获取当中的步长数据。
	 */
	public LDStepSize mStepSize;

	/**
	 * 获取到更新后的步长数据 。
	 * 
	 * @return the mStepSize 返回步长数据 。
	 */
	public LDStepSize getStepSize() {
		return mStepSize;
	}

	/**
	 * 设置步长数据。
	 * 
	 * @param stepSize the LDStepSize to set
	 */
	public void setStepSize(LDStepSize stepSize) {
		this.mStepSize = stepSize;
	}

	/**
	 * <p>
	 * 创建获取步长命令 。
	 * </p>
	 * 
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		// The what code 15 selects the step length query.
		msg.what = 15;
		msg.setTarget(null);
		return msg;
	}

	/**
	 * <p>
	 * 从消息中解析出用于封装设备返回的步长值的对象 。
	 * </p>
	 * 
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		bundle.setClassLoader(LDStepSize.class.getClassLoader());
		// Null when the key is absent; the loader above is needed to rebuild LDStepSize.
		mStepSize = bundle.getParcelable("KEY_GET_STEP_SIZE_RESULT");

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
