/*
 * Requests EMV trade records for one application identifier. createMessage copies mAID into the
 * data Bundle and tags the Message with what = 44. processMessage later pulls a parcelable list of
 * LDEMVTradeRecord from the reply into mEMVTradeRecords. setAID must come before createMessage,
 * because the value is read at that moment.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.emv.bean.LDEMVTradeRecord;

import java.util.List;

/**
 * 获取 EMV 交易流水命令执行器。
 * 
 */
public class LDGetEMVLogOperator extends LDAbstractOperator {
	/**
	 * 应用标识
	 */
	private String mAID;
	/**
	 * EMV 交易流水集合
	 */
	private List<LDEMVTradeRecord> mEMVTradeRecords;
	
	public String getAID() {
		return mAID;
	}
	
	public void setAID(String aid) {
		this.mAID = aid;
	}
	
	public List<LDEMVTradeRecord> getEMVTradeRecords() {
		return mEMVTradeRecords;
	}

	public void setEMVTradeRecords(List<LDEMVTradeRecord> mEMVTradeRecords) {
		this.mEMVTradeRecords = mEMVTradeRecords;
	}
	
	/** 
	 * 创建获取 EMV 交易流水命令操作的消息体
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#createMessage()
	 */
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		// getData() creates an empty Bundle when the Message has none, so the put below always has
		// a Bundle to write into.
		Bundle bundle = msg.getData();
		bundle.putString("KEY_GET_EMV_LOG_PARAM", mAID);
		msg.what = 44;
		msg.setTarget(null);
		msg.setData(bundle);
		return msg;
	}

	/** 
	 * 处理获取 EMV 交易流水命令操作的返回信息
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#processMessage(android.os.Message)
	 */
	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		bundle.setClassLoader(LDEMVTradeRecord.class.getClassLoader());
		// A reply without this key yields null, which replaces any list held before.
		mEMVTradeRecords = bundle.getParcelableArrayList("KEY_GET_EMV_LOG_RESULT");
	}

	/** 
	 * 获取 EMV 交易流水命令操作的输入参数有效性判断
	 * @see com.landicorp.android.band.services.bean.LDAbstractOperator#isLegal()
	 */
	@Override
	public boolean isLegal() {
		return true;
	}
}
