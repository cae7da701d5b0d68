/*
 * Requests the state of the reminder switches with a bare Message tagged what = 23. It stores the
 * parcelable LDReminderSwitch from the reply in the public field reminderSwitch. getData and
 * setData read and replace that same field.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDReminderSwitch;

/**
 * 获取各提醒开关状态的命令执行器
 * 
 */
public class LDGetRemindOperator extends LDAbstractOperator {
	/**
	 * 提醒开关
	 */
	public LDReminderSwitch reminderSwitch;
	
	/**
	 * 返回提醒开关
	 * @return 提醒开关
	 */
	public LDReminderSwitch getData(){
		return reminderSwitch;
	}
	
	/**
	 * 提醒开关状态。
	 * @param data 提醒开关状态。
	 */
	public void setData(LDReminderSwitch data) {
		this.reminderSwitch = data;
	}

	/**
	 * <p> 创建获取提醒开关状态命令</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 23;
		msg.setTarget(null);
		return msg;
	}

	/**
	 * <p>  从普通消息中读取提醒开关状态 </p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		bundle.setClassLoader(LDReminderSwitch.class.getClassLoader());
		// The class loader set on the line above lets LDReminderSwitch be unparceled. A reply
		// without this key sets reminderSwitch to null.
		reminderSwitch = bundle.getParcelable("KEY_GET_REMIND_RESULT");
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
