package com.calvodor.av;

/**
 * One row of the call log (table call_log): the other side's account, the call's type and video flag, when it
 * was dialled or received (start) and answered (realStart, 0 if never), and how long it lasted in seconds.
 */
public class RKCloudAVCallLog {
    /** A call received and not answered. */
    public static final int CALLTYPE_MISSED = 1;
    /** A call received and answered. */
    public static final int CALLTYPE_INCOMING = 2;
    /** A call this side dialled. */
    public static final int CALLTYPE_OUTGOING = 3;

    public long calllogId;
    public String realCallId;
    public String number;
    public int callType;
    public boolean isVideoCall;
    public long start;
    public long realStart;
    public int duration;
}
