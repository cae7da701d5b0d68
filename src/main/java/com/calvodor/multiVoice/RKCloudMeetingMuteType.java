package com.calvodor.multiVoice;

/**
 * What a mute request switches: a member's microphone or camera.
 */
public enum RKCloudMeetingMuteType {
    MEETING_MUTE_TYPE_AUDIO,
    MEETING_MUTE_TYPE_VIDEO
}
