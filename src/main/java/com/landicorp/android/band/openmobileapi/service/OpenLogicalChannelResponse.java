package com.landicorp.android.band.openmobileapi.service;

/**
 * The number of a newly opened logical channel and the card's answer to the select made on it.
 */
public class OpenLogicalChannelResponse {

    private final int mChannel;
    private final byte[] mSelectResponse;

    public OpenLogicalChannelResponse(int channel, byte[] selectResponse) {
        mChannel = channel;
        mSelectResponse = selectResponse;
    }

    public int getChannel() {
        return mChannel;
    }

    public byte[] getSelectResponse() {
        return mSelectResponse;
    }
}
