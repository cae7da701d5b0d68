package com.calvodor.multiVoice;

/**
 * Video resolution asked of the meeting room; getRslType() is sent as the "rsltype" parameter of
 * getRoom.do.
 */
public enum RKCloudVMRslType {
    VIDEO_MEETING_RSL_720(720);

    private final int rslType;

    RKCloudVMRslType(int rslType) {
        this.rslType = rslType;
    }

    public int getRslType() {
        return rslType;
    }
}
