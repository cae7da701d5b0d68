/*
 * Requests the sport goal with a bare Message tagged what = 10. It stores the int from the reply
 * in the public field mSportGoals, which getSportGoals returns and setSportGoals overwrites.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

/**
 * 获取运动目标值命令执行器。
 * 
 */
public class LDGetSportGoalsOperator extends LDAbstractOperator {
	
	/**
	 * 运动目标值
	 */
	public int mSportGoals;
	
	/**
	 * 运动目标步数
	 * @return  运动目标步数
	 */
	public int getSportGoals() {
		return mSportGoals;
	}

	/**
	 * 运动目标步数
	 */
	public void setSportGoals(int sportGoals) {
		this.mSportGoals = sportGoals;
	}

	/** 
	 * <p>创建获取运动目标值命令操作的消息体</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg =Message.obtain();
		msg.what = 10;
		msg.setTarget(null);
		return msg;
	}

	/** 
	 * <p>从普通消息中解析出设备的运动目标值</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle data = msg.getData();
		// getInt falls back to 0 when the key is missing, so an empty reply reads as a goal of 0.
		mSportGoals = data.getInt("KEY_GET_SPORT_GOALS_RESULT");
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
