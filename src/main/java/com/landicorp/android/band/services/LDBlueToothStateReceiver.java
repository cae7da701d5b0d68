/*
 * Turns system Bluetooth adapter state broadcasts into calls on one optional listener. onReceive
 * reacts only to the adapter state-change action. It reads the new state from the intent extra,
 * calls the matching listener method and then logs the state. With no listener set, the broadcast
 * is only logged.
 */
package com.landicorp.android.band.services;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LDBlueToothStateReceiver extends BroadcastReceiver {

	/**
	 * Replaces any earlier listener. Passing null stops the callbacks but leaves the receiver
	 * registered.
	 */
	public void setOnBlueToothStateChangeListener(
			OnBlueToothStateChangeListener onBlueToothStateChangeListener) {
		this.onBlueToothStateChangeListener = onBlueToothStateChangeListener;
	}

	private OnBlueToothStateChangeListener onBlueToothStateChangeListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			/* 蓝牙开，关状态 */
			int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
			// A missing state extra yields 0, which matches none of the four adapter states and so
			// falls to the default branch.
			switch (blueState) {
			case BluetoothAdapter.STATE_TURNING_ON:

				if (onBlueToothStateChangeListener != null)
					onBlueToothStateChangeListener.onTurnOn();
				Log.e("TAG", "TURNING_ON");
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:

				if (onBlueToothStateChangeListener != null)
					onBlueToothStateChangeListener.onTurnOff();
				Log.e("TAG", "STATE_TURNING_OFF");
				break;
			case BluetoothAdapter.STATE_ON:

				if (onBlueToothStateChangeListener != null)
					onBlueToothStateChangeListener.onStateOn();
				Log.e("TAG", "STATE_ON");
				break;
			case BluetoothAdapter.STATE_OFF:

				if (onBlueToothStateChangeListener != null)
					onBlueToothStateChangeListener.onStateOff();
				Log.e("TAG", "STATE_OFF");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The listener gets two transitional states (turning on, turning off) and two settled ones
	 * (on, off). A normal toggle gives a turning call and then a settled one, e.g. onTurnOn
	 * followed by onStateOn.
	 */
	public interface OnBlueToothStateChangeListener {
		void onTurnOn();

		void onTurnOff();

		void onStateOn();

		void onStateOff();
	}
}
