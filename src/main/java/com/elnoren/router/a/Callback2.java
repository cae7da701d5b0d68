/*
 * Result callback: onResult receives data of type T, onError a message string.
 */
package com.elnoren.router.a;

public interface Callback2<T> {
    void onResult(T data);

    void onError(String message);
}
