package com.calvodor.multiVoice;

import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;

import org.webrtc.SurfaceViewRenderer;

import java.util.Map;

/**
 * The meeting API the app calls through RKCloudMeeting.rkCloudMeetingManager: dial and hang up,
 * the member list and meeting snapshot, and the host's controls (close, mute all, watch a
 * member's video, kick, mute a member), local video quality and camera.
 */
public abstract class RKCloudMeetingManager {

    public abstract void dial(String roomName, RKCloudMeetingRole role, RKCloudMeetingType meetingType,
                              RKCloudVMRslType videoResType, RKCloudMeetingStateCallBack stateCallback);

    public abstract void hangup();

    public abstract long getMeetingProgressTime();

    public abstract Map<String, RKCloudMeetingUserBean> getAttendeeInfos();

    public abstract RKCloudMeetingInfo getMeetingInfo();

    public abstract void meetingClose(String room);

    public abstract void meetingMute(String room, boolean mute);

    public abstract void lookVideo(String room, String lookUserName, boolean look);

    public abstract void kickOut(String room, String kickUserName, boolean kick);

    public abstract void mute(String room, boolean mute, RKCloudMeetingMuteType muteType, String muteUserName);

    public abstract void setVideoQuality(RKVMVideoQuality quality);

    public abstract int setCamera(RKMeetingCameraDevice camera);

    public abstract SurfaceViewRenderer getRemoteRenderer();
}
