/*
 * Fetches the tags of valid sport data. createMessage sends a bare Message with what = 13.
 * processMessage converts the int array in the reply into LDSportDayEnum values stored in the
 * public field mTags, which getTags returns and setTags replaces.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDSportDayEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取有效运动数据标签命令执行器。
 * 
 */
public class LDGetEffectiveSportTagIndexsOperator extends LDAbstractOperator {
	/**
	 * 有效运动数据对应的标签集合
	 */
	public List<LDSportDayEnum> mTags;

	/**
	 * 有效运动数据对应的标签集合
	 * @return   有效运动数据对应的标签集合
	 */
	public List<LDSportDayEnum> getTags() {
		return mTags;
	}
	
	/**
	 * 设置 有效运动数据对应的标签集合
	 * @param tags 有效运动数据对应的标签集合
	 */
	public void setTags(List<LDSportDayEnum> tags) {
		this.mTags = tags;
	}
	
	/** 
	 * <p> 创建获取有效运动数据标签命令执行器 </p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 13;
		msg.setTarget(null);
		return msg;
	}

	/** 
	 * <p> 从普通消息中解析出有效运动数据集合对应的标签枚举集合 </p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		int[] tags = bundle.getIntArray("KEY_GET_SPORT_TAGS_RESULT");
		// When the key is absent, mTags keeps its previous value. An empty array still produces a
		// new, empty list.
		if (tags != null) {
			mTags = new ArrayList<LDSportDayEnum>();
			// Array order is kept; each int goes through LDSportDayEnum.fromValue, so three ints
			// yield three entries.
			for(int tag : tags){
				mTags.add(LDSportDayEnum.fromValue(tag));
			}
		}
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
