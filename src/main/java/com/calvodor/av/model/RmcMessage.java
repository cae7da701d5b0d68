package com.calvodor.av.model;

/** A call offered to this side (RMC): the call's id, the caller's account, its time in seconds, and whether it is a video call. */
public class RmcMessage {
    public String callId;
    public String number;
    public long time;
    public boolean isVideo;
}
