/*
 * Runnable that dials through the manager's JNI bridge with the stored room, host, user and extra
 * parameter, writes the returned call number into manager.callNo and logs it.
 */
package com.calvodor.multiVoice.meeting;

import com.calvodor.sdkbase.RKCloudLog;

final class DialTask
        implements Runnable {
    final MeetingCallManager manager;
    private final String roomId;
    private final String rsHost;
    private final String user;
    private final String extraParam;

    DialTask(MeetingCallManager manager, String roomId, String rsHost, String user, String extraParam) {
        this.manager = manager;
        this.roomId = roomId;
        this.rsHost = rsHost;
        this.user = user;
        this.extraParam = extraParam;
    }

    @Override
    public final void run() {
        // callerId is read from the manager when run executes, not when the task is built; the log
        // line prints the "/nortp" literal in its cid slot.
        this.manager.callNo = this.manager.jniBridge.dail(this.roomId, this.rsHost, this.user, this.manager.callerId, "/nortp", this.extraParam);
        RKCloudLog.d(MeetingCallManager.logTag, String.format("dial--roomid=%s,rsHost=%s,user=%s,cid=%s, iaxno=%s", this.roomId, this.rsHost, this.user, "/nortp", this.manager.callNo));
    }
}
