/*
 * Checked exception for network errors; each constructor passes its message and cause unchanged to
 * Exception.
 */
package com.elnoren.library.network.okhttp;

import android.annotation.TargetApi;

/**
 * 网络错误异常
 * 
 */
public class NetworkErrorException extends Exception {

	public NetworkErrorException() {
	}

	public NetworkErrorException(String s) {
		super(s);
	}

	public NetworkErrorException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public NetworkErrorException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * The two flags are Throwable's enableSuppression and writableStackTrace.
	 */
	@TargetApi(24)
	protected NetworkErrorException(String s, Throwable throwable, boolean b, boolean b2) {
		super(s, throwable, b, b2);
	}
}
