package com.calvodor.multiVoice.meeting;

import com.calvodor.multiVoice.RKCloudMeetingUserBean;

/**
 * 会议中的用户
 */
public final class MeetingUser extends RKCloudMeetingUserBean {
}
