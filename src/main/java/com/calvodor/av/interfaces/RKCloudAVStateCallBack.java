package com.calvodor.av.interfaces;

import com.calvodor.av.core.CallState;

/** Hears a call's state changes on the main thread; reason is the call's hangup reason when it ends (HANGUP). */
public interface RKCloudAVStateCallBack {
    void onCallStateCallBack(CallState state, int reason);
}
