package com.elnoren.fanya.common.model;

/**
 * The live stream of a course's live mission, read with Gson from the mission's description map.
 * The map went through Gson once, so its numbers come back as decimals; the fields are text so any
 * value reads.
 */
public class MoocLiveParams {

    private String streamName;
    private String vdoid;
    private String liveId;

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }
}
