/*
 * Generic read request. createMessage sends only the message id, and processMessage later copies
 * the reply value stored under key into data for getData.
 */
package com.landicorp.android.band.services;

import android.os.Message;

import com.landicorp.android.band.services.bean.LDAbstractOperator;

public class LDCommonGetDataOperator<T> extends LDAbstractOperator {

	int msgId;
	String key;
	T data;

	public LDCommonGetDataOperator(int msgId, String key) {
		super();
		this.msgId = msgId;
		this.key = key;
	}
	
	public T getData(){
		return data;
	}

	@Override
	public Message createMessage() {
		Message requestMessage = Message.obtain();
		requestMessage.what = this.msgId;
		requestMessage.setTarget(null);
		return requestMessage;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void processMessage(Message message) {
		if (message == null) {
			return;
		}
		// The cast is unchecked because of erasure, so a value of the wrong type fails only where
		// the caller uses getData. A missing key leaves data null.
		data = (T) message.getData().get(this.key);
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
