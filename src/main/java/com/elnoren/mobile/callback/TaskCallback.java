/*
 * Signals that a task has finished, without carrying any result.
 */
package com.elnoren.mobile.callback;

public interface TaskCallback {
    void onComplete();
}
