package com.calvodor.multiVoice;

/**
 * A meeting member as the member list, the manager dialog and MeetingUserDao keep it.
 * audioState and videoState are 2 while the microphone or camera is on; role 1 is the host;
 * memberState 1 means in the meeting.
 */
public class RKCloudMeetingUserBean {
    public int audioState;
    public int videoState;
    public int role;
    public int memberState;
    private String attendeeAccount;
    private boolean mute;

    public String getAttendeeAccount() {
        return attendeeAccount;
    }

    public void setAttendeeAccount(String attendeeAccount) {
        this.attendeeAccount = attendeeAccount;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
