package com.calvodor.multiVoice;

/**
 * A snapshot of the running meeting; the manager returns null while no meeting runs.
 */
public class RKCloudMeetingInfo {
    public int callState;
    public boolean currentMeetingState;
    public String extension;
    public int meetingType;
    public boolean currentMeetingAudioState;
    public boolean currentMeetingVedioState;
}
