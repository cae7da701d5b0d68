/*
 * Turns an SMS broadcast into one listener call: the parts the platform takes from the intent are
 * joined in order, and the first part's sender stands for the whole message. Nothing is reported
 * without a listener or without parts.
 */
package com.landicorp.android.band.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/** Hears incoming SMS and tells its listener each message's sender and text (parts of one message joined). */
public class LDSMSReceiver extends BroadcastReceiver {

	public interface OnSmsReceiveListener {
		void onReceive(String phone, String msg);
	}

	private OnSmsReceiveListener mListener;

	public void setOnSmsReceiveListener(OnSmsReceiveListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener == null) {
			return;
		}
		SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		// A null first part is refused because its sender is read below.
		if (parts == null || parts.length == 0 || parts[0] == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (SmsMessage part : parts) {
			// Null parts or bodies are skipped, not appended.
			if (part != null && part.getMessageBody() != null) {
				text.append(part.getMessageBody());
			}
		}
		mListener.onReceive(parts[0].getOriginatingAddress(), text.toString());
	}
}
