/*
 * Generic write request. The caller stores a value with setData, and createMessage packs it into a
 * Bundle under key together with the message id. processMessage ignores any reply.
 */
package com.landicorp.android.band.services;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDDisplayOptionSwitch;
import com.landicorp.android.band.bean.LDLongSitReminder;
import com.landicorp.android.band.services.bean.LDAbstractOperator;

public class LDCommonSetDataOperator<T> extends LDAbstractOperator {

	int msgId;
	String key;
	T data;

	public LDCommonSetDataOperator(int msgId, String key) {
		super();
		this.msgId = msgId;
		this.key = key;
	}

	public void setData(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	@Override
	public Message createMessage() {
		Message requestMessage = Message.obtain();
		requestMessage.what = this.msgId;
		Bundle bundle = new Bundle();

		// Only the listed types are packed. Any other type, or null data, still attaches an empty
		// Bundle. Example: setData(5) boxes to Integer and becomes putInt(key, 5), while a Boolean
		// or Float would be sent with no value.
		if (data instanceof String) {
			bundle.putString(this.key, (String) data);
		} else if (data instanceof byte[]) {
			bundle.putByteArray(this.key, (byte[]) data);
		} else if (data instanceof Integer) {
			bundle.putInt(this.key, (Integer) data);
		} else if (data instanceof Double) {
			bundle.putDouble(this.key, (Double) data);
		} else if (data instanceof Byte) {
			bundle.putByte(this.key, (Byte) data);
		} else if (data instanceof Long) {
			bundle.putLong(this.key, (Long) data);
		} else if (data instanceof int[]) {
			bundle.putIntArray(this.key, (int[]) data);
		} else if (data instanceof String[]) {
			bundle.putStringArray(this.key, (String[]) data);
		} else if (data instanceof LDLongSitReminder) {
			// These two beans go through putParcelable, so they must implement Parcelable for this
			// to compile.
			bundle.putParcelable(this.key, (LDLongSitReminder) data);
		} else if (data instanceof LDDisplayOptionSwitch) {
			bundle.putParcelable(this.key, (LDDisplayOptionSwitch) data);
		}
		requestMessage.setData(bundle);
		return requestMessage;
	}

	@Override
	public void processMessage(Message message) {

	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
