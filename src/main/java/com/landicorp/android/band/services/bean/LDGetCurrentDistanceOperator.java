/*
 * Sends a parameterless request with message code 72 and keeps the reply's integer distance,
 * readable only through getCurrentDistance; a missing key gives 0.
 */
package com.landicorp.android.band.services.bean;

import android.os.Message;

public class LDGetCurrentDistanceOperator extends LDAbstractOperator{

	private int currentDistance;
	
	@Override
	public Message createMessage() {
		Message msg = Message.obtain();
		msg.what = 72;
		return msg;
	}

	@Override
	public void processMessage(Message msg) {
		currentDistance = msg.getData().getInt("KEY_GET_CURRENT_DISTANCE_RESULT");
	}
	public int getCurrentDistance() {
		return currentDistance;
	}
	
	@Override
	public boolean isLegal() {
		return true;
	}
}
