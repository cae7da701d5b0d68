package com.calvodor.multiVoice;

/**
 * The local user's role when dialling a meeting: the host opens it, a guest joins it.
 */
public enum RKCloudMeetingRole {
    RKMEETING_ROLE_HOST,
    RKMEETING_ROLE_GUEST
}
