/*
 * Handles CLIENT_JOIN_AV_MEETING by passing the raw params string and the activity to
 * MeetingLauncher.joinMeeting, after dropping quick repeat calls and empty params.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.meeting.MeetingLauncher;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

@JsProtocol(protocolName = "CLIENT_JOIN_AV_MEETING")
public class JoinAvMeeting extends BaseJsProtocol {
    public JoinAvMeeting(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String params) {
        // A call that CommonUtils.isFastClick flags as a quick repeat is ignored, so the meeting
        // is not launched twice.
        if (CommonUtils.isFastClick()) {
            return;
        }

        if (StringUtils.isEmpty(params)) {
            return;
        }

        MeetingLauncher.joinMeeting(activity, params);
    }
}
