/*
 * Single-method interface, so a lambda or anonymous class can receive the string passed to
 * onResult.
 */
package com.elnoren.fanya.aphone.ui.course;

/**
 * 接收字符串结果的回调
 */
public interface ResultCallback {

	void onResult(final String jsonResult);

}
