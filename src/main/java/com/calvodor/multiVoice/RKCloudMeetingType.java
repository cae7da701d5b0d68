package com.calvodor.multiVoice;

/**
 * Audio or video meeting; getMeetingType() is the value the server's "type" parameter takes
 * (video is 2).
 */
public enum RKCloudMeetingType {
    MEETING_TYPE_AUDIO(1),
    MEETING_TYPE_VIDEO(2);

    private final int meetingType;

    RKCloudMeetingType(int meetingType) {
        this.meetingType = meetingType;
    }

    public int getMeetingType() {
        return meetingType;
    }
}
