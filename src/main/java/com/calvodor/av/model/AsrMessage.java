package com.calvodor.av.model;

/** The caller withdrew a call before it was answered (ASR): the call's id. */
public class AsrMessage {
    public String callId;
}
