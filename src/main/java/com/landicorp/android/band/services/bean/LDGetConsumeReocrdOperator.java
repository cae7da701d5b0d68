/*
 * Requests local consume records with message code 32 and stores the unparcelled list from the
 * reply.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDConsumeRecord;

import java.util.List;

/**
 * 读取本地消费记录
 */
public class LDGetConsumeReocrdOperator extends LDAbstractOperator {

	private List<LDConsumeRecord> mConsumeRecords;

	public List<LDConsumeRecord> getConsumeRecords() {
		return mConsumeRecords;
	}

	public void setConsumeRecords(List<LDConsumeRecord> consumeRecords) {
		this.mConsumeRecords = consumeRecords;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 32;
		msg.setTarget(null);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		Bundle bundle = msg.getData();
		// Setting the class loader lets the Bundle find LDConsumeRecord when it unparcels the
		// list.
		bundle.setClassLoader(LDConsumeRecord.class.getClassLoader());
		// The list is whatever the reply holds, null if the key is missing; it replaces any
		// earlier list.
		mConsumeRecords = bundle
				.getParcelableArrayList("KEY_GET_LOCAL_CONSUME_RESULT");
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
