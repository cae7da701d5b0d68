/*
 * Callback pair reporting that a schedule sync finished or failed with an error code.
 */
package com.elnoren.mobile.mobileoa.schedule;

public interface ScheduleSyncCallback {
    void onComplete();
    void onError(int errorCode);
}
