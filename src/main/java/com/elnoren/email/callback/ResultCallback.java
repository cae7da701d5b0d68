/*
 * Callback with a single no-argument method, onComplete, that hands no result back.
 */
package com.elnoren.email.callback;

public interface ResultCallback {
    void onComplete();
}
