package com.calvodor.av.interfaces;

/** Hears a call offered to this side: the caller's account and whether it is a video call. */
public interface RKCloudAVNewCallCallBack {
    void onNewCall(String callerAccount, boolean isVideo);
}
