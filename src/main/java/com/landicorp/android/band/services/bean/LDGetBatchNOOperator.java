/*
 * Requests the batch number with message code 67 and stores the reply's string in mBatchNO.
 */
package com.landicorp.android.band.services.bean;

import android.os.Message;

public class LDGetBatchNOOperator extends LDAbstractOperator {

	private String mBatchNO;// 批次号

	public String getBatchNO() {
		return mBatchNO;
	}

	public void setBatchNO(String batchNO) {
		this.mBatchNO = batchNO;
	}

	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 67;
		msg.setTarget(null);
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		// A null message is ignored, so mBatchNO keeps its previous value instead of throwing.
		if (msg == null) {
			return;
		}
		mBatchNO = msg.getData().getString("KEY_GET_BATCH_NO_RESULT");
	}

	@Override
	public boolean isLegal() {
		return true;
	}

}
