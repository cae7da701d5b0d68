/*
 * Logs the "deviceState" string extra of each incoming broadcast, then tells the optional
 * listener, set through setLDBLEStateListener, that the device disconnected.
 */
package com.landicorp.android.band;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LDBLEStateReceiver extends BroadcastReceiver {
	private final String TAG = getClass().getSimpleName();
	
	public interface LDBLEStateListener {
		void onDisconnect();
	}

	private LDBLEStateListener mLDBLEStateListener;

	public LDBLEStateListener getLDBLEStateListener() {
		return mLDBLEStateListener;
	}

	public void setLDBLEStateListener(LDBLEStateListener mLDBLEStateListener) {
		this.mLDBLEStateListener = mLDBLEStateListener;
	}

	

	@Override
	public void onReceive(Context context, Intent intent) {
		String status = intent.getStringExtra("deviceState");
		Log.e(TAG, "DeviceState:" + status);

		// onDisconnect fires on every broadcast whatever the status string holds; with no listener
		// set, only the log line happens.
		if(mLDBLEStateListener != null) {
			mLDBLEStateListener.onDisconnect();
		}
	}

}
