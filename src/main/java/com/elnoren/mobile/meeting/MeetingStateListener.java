package com.elnoren.mobile.meeting;

/**
 * What MeetingWindowController passes on to the meeting screen: the call state (4 is the end of
 * the call), the conference state, a member's state change and a control request's result.
 */
public interface MeetingStateListener {
    void onCallStateChanged(int state, int reason);

    void onConfStateChanged(int action);

    void onMemberStateChanged(String number, int action);

    void onControlResult(int action, int reason);
}
