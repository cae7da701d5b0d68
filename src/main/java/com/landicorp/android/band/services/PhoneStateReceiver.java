package com.landicorp.android.band.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hears the phone's call-state and outgoing-call broadcasts and tells its listener of each. */
public class PhoneStateReceiver extends BroadcastReceiver {

	public interface PhoneListener {
		void onPhoneReceiver();
	}

	private PhoneListener mListener;

	public void setOnPhoneStateListener(PhoneListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener != null) {
			mListener.onPhoneReceiver();
		}
	}
}
