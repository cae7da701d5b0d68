package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

/**
 * 上电命令执行器。
 * 
 */
public class LDPowerOnSEOperator extends LDAbstractOperator {
	
	/**
	 * 模块上电后获得的 ATR 序列
	 */
	private byte[]				mATR;
	
	/**
	 * 返回模块上电后获得的 ATR 序列
	 * @return 模块上电后获得的 ATR 序列
	 */
	public byte[] getATR() {
		return mATR;
	}
	
	/**
	 * 模块上电后获得的 ATR 序列
	 * @param atr 模块上电后获得的 ATR 序列
	 */
	public void setATR(byte[] atr) {
		this.mATR = atr;
	}

	/** 
	 * <p> 创建模块上电命令操作的消息体 </p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		// The what code 42 selects the power-on command.
		msg.what = 42;
		msg.setTarget(null);
		return msg;
	}

	/** 
	 * <p>解析模块上电命令的返回数据 </p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		// Null when the reply carries no ATR bytes.
		mATR = bundle.getByteArray("KEY_POWER_SE_ATR");
	}

	/** 
	 * <p>模块上电命令操作无需进行输入参数合法性判断</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#isLegal()
	 */
	@Override
	public boolean isLegal() {
		return true;
	}

}
