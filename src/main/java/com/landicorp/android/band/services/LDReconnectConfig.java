package com.landicorp.android.band.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The address of the band last connected, kept across restarts so the band service reconnects to it when it
 * starts; a disconnect asked for by the user removes it.
 */
public class LDReconnectConfig {

	private static final String PREFS = "ld_band_reconnect";
	private static final String KEY_ADDRESS = "ble_device_address";

	private final SharedPreferences mPrefs;

	private LDReconnectConfig(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static LDReconnectConfig createInstance(Context context) {
		return new LDReconnectConfig(context);
	}

	/** null when no band is remembered. */
	public String readBLEDeviceAddress() {
		return mPrefs.getString(KEY_ADDRESS, null);
	}

	public void writeBLEDeviceAddress(String address) {
		mPrefs.edit().putString(KEY_ADDRESS, address).apply();
	}

	public void removeBLEDeviceAddress() {
		mPrefs.edit().remove(KEY_ADDRESS).apply();
	}
}
