package com.landicorp.lklB3;

/** Told how a connect to the band ended: whether it is linked, and the error code when it is not (0 when it is). */
public interface BluetoothConnectListener {
	void isConnected(boolean isbind, int errCode);
}
