/*
 * Requests running records with what = 121 and no payload. It keeps the parcelable list of
 * LDRunningRecord from the reply in the package-private field records, which getRecords returns.
 * No setter exists, so only processMessage or same-package code assigns it.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDRunningRecord;

import java.util.ArrayList;

/**
 * 运动记录获取命令执行器
 * 
 */
public class LDGetRunningRecordsOperator extends LDAbstractOperator {

	/**
	 * 运动数据记录
	 */
	ArrayList<LDRunningRecord> records;

	/**
	 * <p>创建历史运动记录获取命令</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		// A fresh Message is built rather than one obtained from the pool, and no data is
		// attached.
		Message msg = new Message();
		msg.what = 121;
		return msg;
	}

	/**
	 * <p> 解析消息获取历史运动记录 </p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
        Bundle bundle = msg.getData();
        // The loader must be set before the first read so the list elements can be unparceled. A
        // missing key makes records null.
        bundle.setClassLoader(LDRunningRecord.class.getClassLoader());
        records = bundle.getParcelableArrayList("KEY_GET_RUNNING_RECORDS");
	}

	/**
	 *  返回历史运动记录
	 * @return 历史运动记录
	 */
	public ArrayList<LDRunningRecord> getRecords() {
		return records;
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
