package com.calvodor.multiVoice;

import com.calvodor.multiVoice.meeting.MeetingCallManager;

/**
 * Entry of the meeting module. init() runs after the base SDK (RKCloud) is initialised and sets
 * up the one meeting manager the app calls.
 */
public class RKCloudMeeting {

    public static RKCloudMeetingManager rkCloudMeetingManager;

    public static void init() {
        MeetingCallManager manager = MeetingCallManager.getInstance();
        manager.initCall();
        rkCloudMeetingManager = manager;
    }
}
