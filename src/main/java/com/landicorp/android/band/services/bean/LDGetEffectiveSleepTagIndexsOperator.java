/*
 * Fetches the tags of valid sleep records. createMessage sends a bare Message with what = 18.
 * processMessage turns the int array in the reply into LDSleepDayEnum values kept in the public
 * field list, which getTags returns and setTags replaces.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDSleepDayEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取有效的睡眠记录对应的标签命令执行器。
 * 
 */
public class LDGetEffectiveSleepTagIndexsOperator extends LDAbstractOperator {
	/**
	 * 有效的睡眠记录对应的标签集合。
	 */
	public List<LDSleepDayEnum> list;
	/**
	 * 有效的睡眠记录对应的标签集合。
	 * @return 有效的睡眠记录对应的标签集合
	 */
	public List<LDSleepDayEnum> getTags() {
		return list;
	}
	/**
	 * 设置有效的睡眠记录对应的标签集合。
	 * @param tags 有效的睡眠记录对应的标签集合 。
	 */
	public void setTags(List<LDSleepDayEnum> tags) {
		this.list = tags;
	}

	/** 
	 * <p> 创建获取有效睡眠数据标签命令执行器 </p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 18;
		msg.setTarget(null);
		return msg;
	}

	/** 
	 * <p> 从普通消息中解析出有效睡眠数据集合对应的标签枚举集合 </p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		int[] tags = bundle.getIntArray("KEY_GET_SLEEP_TAGS_RESULT");
		// A missing array leaves list untouched, so an earlier result or a set value survives. An
		// empty array gives an empty list.
		if (tags != null) {
			list = new ArrayList<LDSleepDayEnum>();
			// Each int is mapped through LDSleepDayEnum.fromValue in array order, so a two-element
			// array gives a two-element list.
			for(int tag : tags){
				list.add(LDSleepDayEnum.fromValue(tag));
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
