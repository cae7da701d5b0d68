package com.landicorp.android.band.services.bean;

/**
 * The band link's state as the band service broadcasts it (extra REMOTE_DEVICE_BLE_STATE_KEY): a first
 * connect and an automatic reconnect each end in success, failure or time-out, and either link can drop.
 */
public enum LDDeviceBLEResultState {
	BLE_RESULT_STATE_DISCONNECT,
	BLE_RESULT_STATE_CONNECT_SUCCESS,
	BLE_RESULT_STATE_CONNECT_FAILED,
	BLE_RESULT_STATE_CONNECT_TIME_OUT,
	BLE_RESULT_STATE_RECONNECT_DISCONNECT,
	BLE_RESULT_STATE_RECONNECT_CONNECT_SUCCESS,
	BLE_RESULT_STATE_RECONNECT_CONNECT_FAILED,
	BLE_RESULT_STATE_RECONNECT_CONNECT_TIME_OUT
}
