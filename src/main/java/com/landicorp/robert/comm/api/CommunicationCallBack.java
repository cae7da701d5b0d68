package com.landicorp.robert.comm.api;

/**
 * What a band link tells the one who sent a frame: the frame went out, a progress message or the reply came, the
 * band pushed health data, the wait timed out, or the link failed (code and text).
 */
public interface CommunicationCallBack {
    void onSendOK();

    void onReceive(byte[] data);

    void onProgress(byte[] data);

    void onHealthDataChange(byte[] data);

    void onTimeout();

    void onError(int errcode, String message);
}
