package com.elnoren.mobile.meeting;

import android.content.Context;
import android.content.Intent;

import com.gartetor.util.StringUtils;

/**
 * Starts the video meeting screen: from a meeting card (open), from the web page's join request (joinMeeting, JSON
 * with id, incode, transmitUrl and the creator's puid) and back from the floating meeting window (startMeeting).
 */
public class MeetingLauncher {

    /** Opens a meeting card's room as the current account. */
    public static void open(Context context, String meetingId) {
        MeetingHelper.startMeeting(context, meetingId);
    }

    /** Joins the meeting the web page describes; on a non-wifi check the user confirms first. */
    public static void joinMeeting(Context context, String params) {
        MeetingHelper.joinMeetingWithWifiCheck(context, params);
    }

    /**
     * Returns to a running meeting with its title, subject, the user's credentials and whether the user hosts it. An
     * empty meeting id does nothing.
     */
    public static void startMeeting(Context context, String meetingId, String title, String subject,
                                    String uid, String pwd, boolean hostMode) {
        if (StringUtils.isEmpty(meetingId)) {
            return;
        }
        Intent intent = new Intent(context, MeetingActivity.class);
        intent.putExtra("meetingRoomId", meetingId);
        intent.putExtra("mInviteCode", "");
        intent.putExtra("meetingUid", uid);
        intent.putExtra("meetingPwd", pwd);
        intent.putExtra("isManagerUser", hostMode);
        intent.putExtra("meetingTitle", title);
        intent.putExtra("meetingSubject", subject);
        context.startActivity(intent);
    }
}
