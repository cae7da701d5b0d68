/*
 * Builds the meeting screen in code and binds it to the shared MeetingWindowController, which
 * keeps the running meeting's id, float state, title, subject and host flag beyond this screen.
 * onCreate must read the controller's meeting id before setting it, because that check decides
 * whether to dial. The hang-up button, back without overlay permission and the end of the call all
 * go through hangup(). onDestroy detaches the listener and hangs up only when no reason to keep
 * the meeting alive applies.
 */
package com.elnoren.mobile.meeting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.live.LiveExitHelper;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.calvodor.multiVoice.RKCloudMeeting;

/**
 * The video meeting screen. Extras: "meetingRoomId", "mInviteCode", "meetingUid", "meetingPwd",
 * "transmitUrl", "isManagerUser" (host), "meetingTitle", "meetingSubject".
 * It hands its video container to MeetingWindowController and dials the room; back moves the
 * meeting into the float window when the overlay permission is granted, the hang-up button or
 * the end of the call closes it. Only one meeting runs at a time: opening the running meeting
 * again (from its float window) does not dial again.
 */
public class MeetingActivity extends Activity implements MeetingStateListener {

    /**
     * The only call state handled; onCallStateChanged ignores every other value.
     */
    private static final int CALL_STATE_END = 4;

    private MeetingWindowController controller;
    private String meetingId;
    /**
     * Set only in onBackPressed, before finish(), so onDestroy leaves the meeting running in the
     * float window instead of hanging up.
     */
    private boolean leftToFloat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        meetingId = intent.getStringExtra("meetingRoomId");
        boolean host = intent.getBooleanExtra("isManagerUser", false);
        // Both early exits leave controller null, which also keeps onDestroy from calling
        // meetingId.equals on a null id.
        if (StringUtils.isEmpty(meetingId)) {
            finish();
            return;
        }
        // The meeting SDK is set up by MeetingSdkInitializer; without it no meeting can be dialled.
        if (RKCloudMeeting.rkCloudMeetingManager == null) {
            ToastUtils2.showToast(this, "视频会议服务不可用");
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        RelativeLayout container = new RelativeLayout(this);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button hangupButton = new Button(this);
        hangupButton.setText("挂断");
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangup();
            }
        });
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        root.addView(hangupButton, buttonParams);
        setContentView(root);

        controller = MeetingWindowController.getInstance(getApplicationContext());
        controller.setContainer(container);
        controller.setStateListener(this);
        // Must be read before setMeetingId below. Example: reopening room A from its float window
        // finds A already held, so running is true and nothing is dialled; opening room B while A
        // is held dials B.
        boolean running = meetingId.equals(MeetingWindowController.getMeetingId());
        if (MeetingWindowController.isFloating()) {
            controller.hideFloatWindow();
        }
        MeetingWindowController.setMeetingTitle(intent.getStringExtra("meetingTitle"));
        MeetingWindowController.setMeetingSubject(intent.getStringExtra("meetingSubject"));
        MeetingWindowController.setHostMode(host);
        if (!running) {
            controller.setMeetingId(meetingId);
            controller.dial(meetingId, host);
        }
    }

    /**
     * Tells the controller to hang up, then finishes this screen.
     */
    private void hangup() {
        if (controller != null) {
            controller.hangup();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (controller != null && LiveExitHelper.hasFloatPermission(this)) {
            leftToFloat = true;
            controller.showFloatWindow(getApplicationContext());
            finish();
        } else {
            hangup();
        }
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            controller.setStateListener(null);
            // Skipped on rotation (isChangingConfigurations), after leaving to float, while
            // floating, or when the controller now holds another room; e.g. once a newer screen
            // has dialled room B, destroying this room A screen leaves B running.
            if (!leftToFloat && !isChangingConfigurations() && meetingId.equals(MeetingWindowController.getMeetingId())
                    && !MeetingWindowController.isFloating()) {
                controller.hangup();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onCallStateChanged(int state, int reason) {
        // hangup() also finishes this screen, so the toast is shown and the meeting screen closes.
        if (state == CALL_STATE_END) {
            ToastUtils2.showToast(this, "会议已结束");
            hangup();
        }
    }

    @Override
    public void onConfStateChanged(int action) {
    }

    @Override
    public void onMemberStateChanged(String number, int action) {
    }

    @Override
    public void onControlResult(int action, int reason) {
    }
}
