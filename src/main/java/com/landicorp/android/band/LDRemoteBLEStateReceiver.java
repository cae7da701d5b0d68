/*
 * Reads an LDDeviceBLEResultState from the "REMOTE_DEVICE_BLE_STATE_KEY" extra and turns it into
 * one connection callback on the listener held in the static field
 * LDBandControllerProxy.mBluetoothConnectListener. That static field is state shared with the
 * proxy: whichever listener the proxy holds when the broadcast arrives gets the callback, and none
 * is called while it is null.
 */
package com.landicorp.android.band;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landicorp.android.band.services.bean.LDDeviceBLEResultState;

public class LDRemoteBLEStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// If the extra is absent the value is null, and the switch below then throws
		// NullPointerException whenever a listener is set.
		LDDeviceBLEResultState mLDBLEState = (LDDeviceBLEResultState) intent
				.getSerializableExtra("REMOTE_DEVICE_BLE_STATE_KEY");
		
		Log.e("LDBLEStateReceiver","LDDeviceBLEResultState:"+mLDBLEState);

		if (LDBandControllerProxy.mBluetoothConnectListener != null) {
			// Timeout and failure share one callback per phase: first-connection outcomes go to
			// onConnectBandFail, auto-reconnect outcomes to onBandReconnectFail, and both
			// disconnect states go to onBandDisconnect.
			switch (mLDBLEState) {
			case BLE_RESULT_STATE_DISCONNECT: // 断开连接
				LDBandControllerProxy.mBluetoothConnectListener.onBandDisconnect();
				break;
			case BLE_RESULT_STATE_CONNECT_SUCCESS: // 连接成功
				LDBandControllerProxy.mBluetoothConnectListener.onConnectBandSucc();
				break;
			case BLE_RESULT_STATE_CONNECT_TIME_OUT: // 连接超时
				LDBandControllerProxy.mBluetoothConnectListener.onConnectBandFail();
				break;
			case BLE_RESULT_STATE_CONNECT_FAILED:
				LDBandControllerProxy.mBluetoothConnectListener.onConnectBandFail();
				break;
			case BLE_RESULT_STATE_RECONNECT_DISCONNECT: // 断开连接
				LDBandControllerProxy.mBluetoothConnectListener.onBandDisconnect();
				break;
			case BLE_RESULT_STATE_RECONNECT_CONNECT_SUCCESS: // 自动重连连接成功
				LDBandControllerProxy.mBluetoothConnectListener.onBandReconnectSucc();
				break;
			case BLE_RESULT_STATE_RECONNECT_CONNECT_TIME_OUT: // 自动重连连接超时
				LDBandControllerProxy.mBluetoothConnectListener.onBandReconnectFail();
				break;
			case BLE_RESULT_STATE_RECONNECT_CONNECT_FAILED: // 自动重连连接失败
			    LDBandControllerProxy.mBluetoothConnectListener.onBandReconnectFail();
			    break;
			// Any enum constant not listed above is reported as a failed first connection.
			default:
				LDBandControllerProxy.mBluetoothConnectListener
						.onConnectBandFail();
				break;
			}
		}
	}

}
