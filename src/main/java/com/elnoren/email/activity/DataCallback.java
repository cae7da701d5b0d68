/*
 * Callback reporting either a result of type V or an error of type T.
 */
package com.elnoren.email.activity;

public interface DataCallback<T,V> {
	public void onSuccess(V data);
	public void onFailure(T error);
}
