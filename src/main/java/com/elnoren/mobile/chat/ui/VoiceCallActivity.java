/*
 * The screen only drives and mirrors the shared call manager: clicks call into it, and refresh
 * reads name, duration, mute and speaker back from it and closes the screen once the call is hung
 * up. Events from the bus trigger the same refresh or set the state line. A new call is started
 * only when a username is sent, so reopening without extras shows the call already running. On
 * close the manager's state decides whether the floating window takes over.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.event.CallRefreshEvent;
import com.elnoren.mobile.chat.event.CallStateEvent;
import com.elnoren.mobile.chat.manager.CallManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The voice call screen. Opened with "username" it starts a call with that person: dialled out, or, with
 * "isComingCall", ringing in to be answered or refused. Opened without extras (from the notification or the
 * floating window) it shows the call going on. Leaving it while the call goes on shows the floating window.
 */
public class VoiceCallActivity extends SwipeBackActivity implements View.OnClickListener {
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_COMING_CALL = "isComingCall";

    private VoiceCallManager callManager;
    private TextView nameView;
    private TextView stateView;
    private TextView durationView;
    private Button answerButton;
    private Button hangUpButton;
    private Button muteButton;
    private Button speakerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callManager = VoiceCallManager.getInstance(getApplication()); // its float window needs the application
        String username = getIntent().getStringExtra(EXTRA_USERNAME);
        boolean comingCall = getIntent().getBooleanExtra(EXTRA_COMING_CALL, false);
        // Without a username no call is started; the screen shows the manager's current call.
        if (!TextUtils.isEmpty(username)) {
            callManager.startCall(username, comingCall);
            callManager.initAudio();
        }
        // Any floating window is hidden whenever this screen opens.
        callManager.hideFloatView();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameView = addText(root);
        stateView = addText(root);
        durationView = addText(root);
        answerButton = addButton(root, "answer");
        hangUpButton = addButton(root, "hang up");
        muteButton = addButton(root, "mute");
        speakerButton = addButton(root, "speaker");
        setContentView(root);
        // Shown only for an incoming call; hang up reads this visibility to choose between
        // refusing and ending.
        answerButton.setVisibility(comingCall ? View.VISIBLE : View.GONE);
        // Registered after the views exist, as both handlers write to them.
        EventBus.getDefault().register(this);
        refresh();
    }

    private TextView addText(LinearLayout root) {
        TextView view = new TextView(this);
        root.addView(view);
        return view;
    }

    private Button addButton(LinearLayout root, String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(this);
        root.addView(button);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v == answerButton) {
            callManager.acceptCall();
            answerButton.setVisibility(View.GONE);
        } else if (v == hangUpButton) {
            // An incoming call not yet answered is refused; any other is hung up.
            if (answerButton.getVisibility() == View.VISIBLE && !callManager.isAnswered()) {
                callManager.rejectCall();
            } else {
                callManager.hangUp();
            }
        } else if (v == muteButton) {
            callManager.toggleMute();
        } else if (v == speakerButton) {
            callManager.toggleSpeaker();
        }
        // Runs after every click, so hanging up closes the screen at once.
        refresh();
    }

    private void refresh() {
        nameView.setText(callManager.getDisplayName());
        // Blank until the call is answered.
        durationView.setText(callManager.isAnswered() ? callManager.getDurationText() : "");
        muteButton.setSelected(callManager.isMuted());
        speakerButton.setSelected(callManager.isSpeakerOn());
        // Closing here means onDestroy sees a hung-up call and shows no floating window.
        if (callManager.isHungUp()) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallRefresh(CallRefreshEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallState(CallStateEvent event) {
        stateView.setVisibility(event.getVisibility());
        // A text resource of 0 clears the line.
        stateView.setText(event.getTextRes() == 0 ? "" : getString(event.getTextRes()));
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no event writes to views during teardown.
        EventBus.getDefault().unregister(this);
        CallManager.CallingState state = callManager.getState();
        // The floating window shows when the call is not hung up and is answered or connecting,
        // connected or in call; in any other state the screen closes without it.
        if (!callManager.isHungUp() && (callManager.isAnswered() || state == CallManager.CallingState.CONNECTING
                || state == CallManager.CallingState.CONNECTED || state == CallManager.CallingState.IN_CALL)) {
            callManager.showFloatView();
        }
        super.onDestroy();
    }
}
