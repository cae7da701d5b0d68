/*
 * Builds a request Message with what = 88 and no payload. When a reply Message is handed back, it
 * reads an LDDisplayOptionSwitch out of that reply's data Bundle into displayOptionSwitch, which
 * the getter exposes.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDDisplayOptionSwitch;

/**
 * 
 *  获取显示选项设置信息命令执行器
 * 
 */
public class LDGetDisplayOptionSwitchOperator extends LDAbstractOperator {
	
	private LDDisplayOptionSwitch displayOptionSwitch;

	public LDDisplayOptionSwitch getDisplayOptionSwitch() {
		return displayOptionSwitch;
	}

	public void setDisplayOptionSwitch(LDDisplayOptionSwitch displayOptionSwitch) {
		this.displayOptionSwitch = displayOptionSwitch;
	}

	/** 
	 * <p>创建获取显示选项设置信息的消息</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 88;
		msg.setTarget(null);
		return msg;
	}

	/** 
	 * <p>从得到的消息中获取显示选项设置信息</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		// A null reply leaves displayOptionSwitch at its previous value instead of throwing.
		if (msg == null){
			return;
		}
		Bundle bundle = msg.getData();
		// The loader must be set before the first read so the Bundle can rebuild the
		// LDDisplayOptionSwitch. A missing key yields null, and a value of another type fails the
		// cast.
		bundle.setClassLoader(LDDisplayOptionSwitch.class.getClassLoader());
		displayOptionSwitch = (LDDisplayOptionSwitch) bundle.get("KEY_GET_DISPLAYFLAG   ");
	}

	/** 
	 * <p>本命令执行器不需要判断参数有效性</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#isLegal()
	 */
	@Override
	public boolean isLegal() {
		return true;
	}

}
