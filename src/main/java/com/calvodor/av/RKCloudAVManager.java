package com.calvodor.av;

import com.calvodor.av.interfaces.RKCloudAVNewCallCallBack;
import com.calvodor.av.interfaces.RKCloudAVStateCallBack;

import java.util.List;

/**
 * The 1:1 call API the app reaches through RKCloudAV.rkCloudAVManager: dial, answer and hang up (or refuse) a
 * call, hear new calls and state changes, and read the call log.
 */
public abstract class RKCloudAVManager {

    public abstract void setNewCallCallBack(RKCloudAVNewCallCallBack callBack);

    public abstract void setRKCloudAVStateCallBack(RKCloudAVStateCallBack callBack);

    /** Dials account; false when the call cannot start (no account, a call already running). */
    public abstract boolean dial(String account, boolean video);

    public abstract void answer();

    public abstract void hangup();

    /** The call log, newest first. */
    public abstract List<RKCloudAVCallLog> getAllCallLogs();
}
