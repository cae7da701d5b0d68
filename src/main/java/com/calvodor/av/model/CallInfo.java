package com.calvodor.av.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What one call knows: the other side (dest; callerUid for a call received), the call id, the relay server the
 * server assigned (rs, tcp, wss, tls) and its media server credentials (ice, authName, authPwd), the local and
 * remote SDP, the engine's registration and session numbers, and why the call ended (hangupReason).
 */
public class CallInfo {
    public String callId;
    public String dest;
    public String callerUid;
    public boolean video;
    /** True for a call this side dialled. */
    public boolean outgoing;

    public String rs;
    public String tcp;
    public String wss;
    public String tls;
    public String ice;
    public String authName;
    public String authPwd;

    public String sdp;
    public String remoteSdp;
    public boolean iceFailed;

    public int regId = -1;
    public int sessionId = -1;
    public int hangupReason;

    /** When the call was dialled or received, and when it was answered (0 while not), in milliseconds. */
    public long start;
    public long answerTime;

    /** The steps the call has gone through: null while a step runs, then whether it succeeded. */
    public final Map<String, Boolean> steps = new LinkedHashMap<String, Boolean>();

    public void mark(String step) {
        steps.put(step, null);
    }

    public void mark(String step, boolean success) {
        steps.put(step, success);
    }
}
