/*
 * Fragment that lists the current meeting's attendees and offers switches for audio and video.
 * onCreateView gets the window controller and meeting info, binds views, attaches a
 * MeetingMemberAdapter and fills the list from the meeting manager's attendee map. Tapping a row
 * opens a MeetingManagerDialog for that attendee, and the list is rebuilt when the dialog closes.
 * Switch changes go to the controller along with the current meeting id.
 */
package com.elnoren.mobile.meeting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ChildFragment;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingInfo;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;

import java.util.ArrayList;
import java.util.Map;

public class MeetingMemberFragment extends ChildFragment {
    private static final String TAG = "AppMeeting";
    public CToolbar toolbar;
    public SwitchButton audioSwitch;
    public SwitchButton videoSwitch;
    public ListView userListView;
    public TextView userCountView;

    public ArrayList<RKCloudMeetingUserBean> members = new ArrayList<>();
    public MeetingWindowController meetingManager;
    public MeetingManagerDialog memberDialog;
    public RKCloudMeetingInfo meetingInfo;
    public MeetingMemberAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.activity_meeting_user_manager, null);

        meetingManager = MeetingWindowController.getInstance(getContext());
        // Must be set before bindViews, which reads its audio and video states.
        meetingInfo = RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo();
        bindViews(root);

        // The adapter and the count view must exist before refreshUserList, which calls setMembers
        // on the one and writes to the other.
        adapter = new MeetingMemberAdapter(getContext(), this, members);
        userListView.setAdapter(adapter);

        refreshUserList();

        return root;
    }

    /**
     * 更新会议用户列表
     */
    public void refreshUserList() {
        // A null map leaves the list and the count label unchanged.
        Map<String, RKCloudMeetingUserBean> attendeeInfos = RKCloudMeeting.rkCloudMeetingManager.getAttendeeInfos();
        if (attendeeInfos == null) {
            return;
        }

        // Rebuilt in the map's iteration order. The same list instance is given to the adapter, so
        // rows and click positions match.
        members.clear();
        for (Map.Entry<String, RKCloudMeetingUserBean> entry : attendeeInfos.entrySet()) {
            members.add(entry.getValue());
        }
        adapter.setMembers(members);

        // E.g. five attendees give "参与人： 5".
        userCountView.setText("参与人： " + members.size());
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Dialog gets the attendee at the tapped position and the current meeting id; the
            // dismiss listener is set before show so no close is missed.
            memberDialog = new MeetingManagerDialog(getContext(),
                    MeetingWindowController.getMeetingId(), members.get(position));
            memberDialog.setOnDismissListener(dialogDismissListener);
            memberDialog.show();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    CompoundButton.OnCheckedChangeListener audioCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean success) {
            // The switch's checked state is sent as the mute flag for the current meeting.
            meetingManager.setMeetingMute(MeetingWindowController.getMeetingId(), success);
        }
    };

    CompoundButton.OnCheckedChangeListener videoCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean ownEnabled) {
            // The switch's checked state is sent as the own-video flag for the current meeting.
            meetingManager.watchOwnVideo(MeetingWindowController.getMeetingId(), ownEnabled);
        }
    };

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            // Only the left action is handled, acting as back.
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * 用户管理弹窗关闭后操作
     */
    DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Re-reads attendees so that changes made in the dialog show in the list.
            refreshUserList();
        }
    };

    public void bindViews(View root) {
        toolbar = (CToolbar) root.findViewById(R.id.meeting_manager_toolbar);
        userCountView = (TextView) root.findViewById(R.id.user_count);
        audioSwitch = (SwitchButton) root.findViewById(R.id.audio_down_switch);
        videoSwitch = (SwitchButton) root.findViewById(R.id.video_down_switch);
        userListView = (ListView) root.findViewById(R.id.rv_meeting_userlist);

        toolbar.getTitleView().setText("会议管理");

        // Initial states are set before the listeners are attached, so restoring them makes no
        // controller calls.
        audioSwitch.setChecked(meetingInfo.currentMeetingAudioState);
        videoSwitch.setChecked(meetingInfo.currentMeetingVedioState);

        toolbar.setOnActionClickListener(toolbarActionListener);

        audioSwitch.setOnCheckedChangeListener(audioCheckListener);
        videoSwitch.setOnCheckedChangeListener(videoCheckListener);

        userListView.setOnItemClickListener(itemClickListener);
    }
}
