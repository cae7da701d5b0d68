/*
 * Callback with one method for a successful result and one for an error.
 */
package com.elnoren.library.network.retrofit;

public interface ResultCallback<T> {
    void onSuccess(T data);

    void onError(Throwable e);
}
