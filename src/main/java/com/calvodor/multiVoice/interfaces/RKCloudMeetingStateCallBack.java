package com.calvodor.multiVoice.interfaces;

/**
 * Meeting events raised while dialled in: the call state, the conference state and its sync,
 * a member's state change and the result of a control request (mute, kick, video).
 */
public interface RKCloudMeetingStateCallBack {
    void onCallStateCallback(int state, int reason);

    void onConfStateChangeCallBack(int action);

    void onConfStateSYNCallBack();

    void onConfMemberStateChangeCallBack(String number, int action);

    void onConfControlResultCallBack(int action, int reason);
}
