package com.landicorp.android.band.bean;

/**
 * type of vibrate
 * 
 */
public enum LDVibrateType {
	/**
	 * The only vibration type; no other choices are defined.
	 */
	VIBRATE_DEFAULT
}
