package com.calvodor.av.model;

/** The other side ended or refused a call (RJC): the call's id and the reason it gives. */
public class RjcMessage {
    public String callId;
    public int reason;
}
