package com.zaldavia.jni.interfaces;

import org.webrtc.StatsReport;

/**
 * Receives the call's WebRTC statistics while getStatisticalData is switched on.
 */
public interface RKCallStatisticalCallBack {
    void onStatisticalDataReciver(StatsReport[] reports);
}
