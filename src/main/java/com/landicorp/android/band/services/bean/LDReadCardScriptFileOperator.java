/*
 * Requests the card script file with a payload-free Message tagged what = 38. It stores the
 * parcelable LDCardScriptFile from the reply in the public field mCardScriptFile, which the getter
 * and setter also use.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDCardScriptFile;

/**
 * 读取卡脚本命令执行器。<br>
 * 该类实现了从读取卡脚本命令携带的数据中提取卡脚本文件的功能。
 * 
 */
public class LDReadCardScriptFileOperator extends LDAbstractOperator {
	/**
	 * 卡脚本文件
	 */
	public LDCardScriptFile mCardScriptFile;

	
	public LDCardScriptFile getCardScriptFile() {
		return mCardScriptFile;
	}
	public void setCardScriptFile(LDCardScriptFile cardScriptFile) {
		this.mCardScriptFile = cardScriptFile;
	}
	
	/** 
	 * <p>创建读取卡脚本命令的信息 </p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		// No parameters are needed, so the Bundle is left empty and only the what code identifies
		// the request.
		msg.what = 38;
		msg.setTarget(null);
		return msg;
	}

	/** 
	 * <p> 从读取卡脚本命令的返回数据中解析出卡脚本文件并保存到成员变量 </p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		// This must be set before getParcelable so LDCardScriptFile can be unparceled. A missing
		// key yields null.
		bundle.setClassLoader(LDCardScriptFile.class.getClassLoader());
		mCardScriptFile = bundle.getParcelable("KEY_READ_CARD_SCRIPT_RESULT");
	}

	/** 
	 * <p>读取卡脚本命令操作无需进行输入参数合法性判断</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#isLegal()
	 */
	@Override
	public boolean isLegal() {
		return true;
	}

}
