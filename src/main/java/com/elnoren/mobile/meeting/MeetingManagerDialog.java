/*
 * Bottom-sheet dialog of actions on one meeting attendee: switch their microphone or camera, make
 * them main lecturer or remove that role, or remove them from the room. The public constructor
 * passes to the private one, which inflates and binds the views, then stores the meeting id and
 * attendee. onCreate, which runs on the first show, sizes the window and sets the labels from that
 * attendee. Every click forwards to MeetingWindowController and then closes the dialog.
 */
package com.elnoren.mobile.meeting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.PreferenceUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.calvodor.multiVoice.RKCloudMeetingMuteType;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;

/**
 * 会议管理弹出框
 */
@NBSInstrumented
public class MeetingManagerDialog extends Dialog implements View.OnClickListener {
    private static final String LOG_TAG = "ElnoRenMeeting";
    public TextView audioButton;
    public TextView videoButton;
    public TextView mainLecturerButton;
    public TextView kickOutButton;
    public TextView cancelButton;
    public RKCloudMeetingUserBean attendeeInfo;
    public Context context;
    public MeetingWindowController meetingManager;
    public boolean isMainLecturer;

    public String meetingId;

    public MeetingManagerDialog(Context context, String meetingId, RKCloudMeetingUserBean attendeeData) {
        this(context, R.style.schedule_calendar_happen_time_dialog_style);
        meetingManager = MeetingWindowController.getInstance(context);
        this.meetingId = meetingId;
        this.attendeeInfo = attendeeData;
        // The attendee is main lecturer when their account equals the lecturer account saved in
        // preferences. The default "" is used when no account is saved.
        isMainLecturer = StringUtils.isEquals(PreferenceUtils.getString(context, "MEETTING_MAIN_LECTURE_NUM",""), attendeeData.getAttendeeAccount());
    }

    /**
     * Runs before the public constructor sets meetingId and attendeeInfo, so only the views are
     * prepared here. requestWindowFeature must come before setContentView, or Android throws.
     */
    private MeetingManagerDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        View settingView = getLayoutInflater().inflate(R.layout.layout_meeting_manager_menu, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(settingView);
        bindViews(settingView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowLayout();
        refreshButtonLabels();
    }

    /**
     * Pins the dialog to the bottom of the screen at full width and content height. A tap outside
     * closes it.
     */
    public void applyWindowLayout() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            setCanceledOnTouchOutside(true);
        }
    }

    public void bindViews(View settingView) {
        audioButton = (TextView) settingView.findViewById(R.id.btn_meeting_manager_audio);
        videoButton = (TextView) settingView.findViewById(R.id.btn_meeting_manager_video);
        mainLecturerButton = (TextView) settingView.findViewById(R.id.btn_meeting_manager_main); // 主讲
        kickOutButton = (TextView) settingView.findViewById(R.id.btn_meeting_manager_kick_out);
        cancelButton = (TextView) settingView.findViewById(R.id.btn_meeting_manager_cancel);
        audioButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        mainLecturerButton.setOnClickListener(this);
        kickOutButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * State 2 labels a button as turning the device off, and any other value as turning it on.
     * Without an attendee the dialog closes instead of showing blank actions.
     */
    public void refreshButtonLabels() {
        if (attendeeInfo != null) {
            Log.i(LOG_TAG, "audioState: " + attendeeInfo.audioState + "  videoState: " + attendeeInfo.videoState);
            audioButton.setText(attendeeInfo.audioState == 2 ? "关闭麦克风" : "打开麦克风");
            videoButton.setText(attendeeInfo.videoState == 2 ? "关闭摄像头" : "打开摄像头");
            mainLecturerButton.setText(isMainLecturer ? "取消主讲" : "设为主讲");
            kickOutButton.setText("移除会议室");
            cancelButton.setText("取消");
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the whole handler.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btn_meeting_manager_audio) { // 打开/关闭声音
            // The second argument is true exactly when the audio state is 2, matching the "turn
            // off" label.
            meetingManager.muteMember(meetingId, attendeeInfo.audioState == 2, RKCloudMeetingMuteType.MEETING_MUTE_TYPE_AUDIO, attendeeInfo.getAttendeeAccount());

        } else if (id == R.id.btn_meeting_manager_video) { // 打开/关闭视频
            meetingManager.muteMember(meetingId, attendeeInfo.videoState == 2, RKCloudMeetingMuteType.MEETING_MUTE_TYPE_VIDEO, attendeeInfo.getAttendeeAccount());

        } else if (id == R.id.btn_meeting_manager_main) { // 设置/取消主讲人
            // Passes the opposite of the current role, so the same button either sets or removes
            // the main lecturer.
            meetingManager.watchVideo(meetingId, attendeeInfo.getAttendeeAccount(), !isMainLecturer);

        } else if (id == R.id.btn_meeting_manager_kick_out) { // 从房间中移除此人
            meetingManager.kickMember(meetingId, attendeeInfo.getAttendeeAccount(), true);
        }
        // Every click, including the cancel button, closes the dialog.
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }

}
