/*
 * Reports only success or failure to the caller, with no data attached.
 */
package com.elnoren.mobile.mobileoa.schedule;

public interface ScheduleCallback {

    void onSuccess();

    void onError();
}
