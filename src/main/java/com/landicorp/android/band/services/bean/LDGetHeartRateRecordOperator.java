/*
 * Requests stored heart rate records with what = 81. From the reply, it keeps the parcelable list
 * of LDHeartRateRecord that getRecords returns. There is no setter, so records changes only
 * through processMessage.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDHeartRateRecord;

import java.util.List;

/**
 * 
 * 历史心率记录获取命令执行器
 *
 *
 */
public class LDGetHeartRateRecordOperator extends LDAbstractOperator {

	/**
	 * 心率数据记录
	 */
	private List<LDHeartRateRecord> records;
	
	/**
	 * <p>创建历史心率记录获取命令</p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		// The Message is built directly rather than taken from the pool via obtain(), and it
		// carries no data.
		Message msg = new Message();
		msg.what = 81;

		return msg;
	}

	/**
	 * <p> 解析消息获取心率数据记录 </p>
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		// This is set before the first read so the Bundle can unparcel LDHeartRateRecord. A
		// missing key makes records null.
		bundle.setClassLoader(LDHeartRateRecord.class.getClassLoader());
		records = bundle.getParcelableArrayList("KEY_GET_HEART_RATE_RECORDS");
	}
	
	/**
	 *  返回历史心率记录
	 * @return 心率数据记录
	 */
	public List<LDHeartRateRecord> getRecords() {
		return records;
	}

	/**
	 * 本命令执行器不需判断参数合法性
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#isLegal()
	 */
	@Override
	public boolean isLegal() {
		return true;
	}

}
