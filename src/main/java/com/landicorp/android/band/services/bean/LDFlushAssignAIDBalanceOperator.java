/*
 * Sends a list of AID entries with message code 39 and ignores whatever comes back, so it has no
 * result fields to read.
 */
package com.landicorp.android.band.services.bean;

import android.os.Bundle;
import android.os.Message;

import com.landicorp.android.band.bean.LDAIDEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新指定AID的余额
 */
public class LDFlushAssignAIDBalanceOperator extends LDAbstractOperator {

	private List<LDAIDEntry> mEntries;

	public List<LDAIDEntry> getEntries() {
		return mEntries;
	}

	public void setEntries(List<LDAIDEntry> entries) {
		this.mEntries = entries;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		Bundle data = msg.getData();
		// The cast requires mEntries to be an ArrayList or null; any other List implementation
		// throws ClassCastException here.
		data.putParcelableArrayList("KEY_FLUSH_BALANCE_PARAM", (ArrayList<LDAIDEntry>)mEntries);
		msg.what = 39;
		msg.setTarget(null);
		msg.setData(data);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
