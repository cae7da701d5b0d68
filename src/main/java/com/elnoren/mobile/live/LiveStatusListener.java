/*
 * Callback handing over a single LiveStatus when it changes.
 */
package com.elnoren.mobile.live;

public interface LiveStatusListener {
    void onStatusChanged(LiveStatus status);
}
