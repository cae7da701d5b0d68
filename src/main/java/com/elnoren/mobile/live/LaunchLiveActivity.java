package com.elnoren.mobile.live;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import com.elnoren.mobile.live.event.CloseLiveEvent;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * The full-screen live and replay screen that LiveLauncher opens. Extras: "method" ("live" or
 * "replay"), "liveParams" (LiveParams), "liveParamsStr" (its JSON), "subTitle",
 * "isStartFromFloatView", and for an invite "showInvite", "source" and "sourceKey".
 * A live is hosted by a LiveController (streamer for the owner, player for everyone else), a
 * replay by a ReplayController; the chat, courseware and introduction tabs (LiveChatFragment2) sit
 * below the video.
 */
public class LaunchLiveActivity extends FragmentActivity implements LiveViewListener, ReplayCallback {

    private static final String TAG = "live_tag";

    private LiveController liveController;
    private ReplayController replayController;
    private LiveParams liveParams;
    private String subTitle;
    private boolean replay;
    private View tabsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveExitHelper.setInLive(true);
        Intent intent = getIntent();
        replay = "replay".equals(intent.getStringExtra("method"));
        subTitle = intent.getStringExtra("subTitle");
        liveParams = intent.getParcelableExtra("liveParams");
        if (liveParams == null) {
            // An invite carries the live record as JSON instead of parsed params.
            liveParams = parse(intent.getStringExtra("liveParamsStr"));
            if (liveParams == null) {
                liveParams = parse(intent.getStringExtra("showInvite"));
            }
        }
        if (liveParams == null) {
            showEmpty();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int videoHeight = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        FrameLayout tabs = new FrameLayout(this);
        tabs.setId(View.generateViewId());
        tabsView = tabs;
        try {
            if (replay) {
                replayController = new ReplayController(this);
                replayController.setOnReplayCallback(this);
                root.addView(replayController, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
                root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                setContentView(root);
                replayController.startReplay(liveParams, subTitle);
            } else {
                liveController = new LiveController(this);
                liveController.setOnLiveCallback(this);
                root.addView(liveController, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
                root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                setContentView(root);
                liveController.start(liveParams, subTitle, false);
            }
        } catch (LiveException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            showEmpty();
            return;
        }
        if (savedInstanceState == null) {
            LiveChatFragment2 fragment = new LiveChatFragment2();
            Bundle args = new Bundle();
            args.putParcelable("liveParams", liveParams);
            // 0 for a live, 1 for a replay.
            args.putInt("type", replay ? 1 : 0);
            fragment.setArguments(args);
            if (replay) {
                // A message sent during a replay belongs to the video time it is sent at, in seconds.
                fragment.setDanmuTimeProvider(() -> String.valueOf(LivePlayer2.getInstance().getPlayer().getCurrentPosition() / 1000f));
            }
            getSupportFragmentManager().beginTransaction().replace(tabs.getId(), fragment).commitAllowingStateLoss();
        }
    }

    private LiveParams parse(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, LiveParams.class);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Shown when the screen has nothing to play; a tap closes it.
     */
    private void showEmpty() {
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("直播信息无效");
        view.setOnClickListener(new CloseClickListener(this));
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (liveController != null) {
                liveController.onResume();
            } else if (replayController != null) {
                replayController.resumePlayback();
            }
        } catch (LiveException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onPause() {
        try {
            if (liveController != null) {
                liveController.onPause();
            } else if (replayController != null) {
                replayController.pausePlayback();
            }
        } catch (LiveException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LiveExitHelper.setInLive(false);
        EventBus.getDefault().post(new CloseLiveEvent());
        try {
            if (liveController != null) {
                liveController.onDestroy();
            } else if (replayController != null) {
                replayController.stopPlayback();
            }
        } catch (LiveException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The large style is laid out again on the turned screen, so that the picture fills it.
        if (tabsView != null && tabsView.getVisibility() == View.GONE) {
            onControlsChanged(false, false, true, false);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (liveController != null && liveController.onBack()) {
                return;
            }
        } catch (LiveException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        if (replayController != null && replayController.isPlaying()) {
            return;
        }
        super.onBackPressed();
    }

    // LiveViewListener and ReplayCallback

    @Override
    public void onLiveShown(LiveParams liveParams) {
    }

    @Override
    public void onWindowChanged(LiveParams liveParams, WindowStyle windowStyle, int width, int height) {
        // The large style fills the screen and hides the tabs; the screen turns only for a wide picture (onControlsChanged).
        boolean large = WindowStyle.LARGE.equals(windowStyle);
        if (!large) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        View video = liveController != null ? liveController : replayController;
        if (video != null) {
            ViewGroup.LayoutParams lp = video.getLayoutParams();
            // The normal height is the one the player lays its normal style out at (its player area), sent here.
            lp.height = large ? ViewGroup.LayoutParams.MATCH_PARENT : height;
            video.setLayoutParams(lp);
        }
        if (tabsView != null) {
            tabsView.setVisibility(large ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onTitleChanged(LiveParams liveParams, String title) {
        subTitle = title;
    }

    @Override
    public void onControlsChanged(boolean portrait, boolean videoControlEnable, boolean landscape, boolean closeLiveEnable) {
        // A wide picture's zoom asks for landscape and leaves the large style to this screen; its back then asks for
        // portrait (as a live's start and a tall picture's zoom do, the screen not turned).
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        if (landscape && replayController != null) {
            replayController.getReplay().enterLargeMode();
        } else if (landscape) {
            liveController.getLivePlayer().showLargeWindow();
        } else if (portrait && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            if (replayController != null) {
                replayController.getReplay().exitLargeMode();
            } else {
                liveController.getLivePlayer().showNormalWindow();
            }
        }
    }

    @Override
    public void onLiveMinimized(LiveParams liveParams) {
        showFloatWindow("live", liveParams);
    }

    @Override
    public void onFloatWindowChanged(LiveParams liveParams, WindowStyle windowStyle, int width, int height) {
        onWindowChanged(liveParams, windowStyle, width, height);
    }

    @Override
    public void onLiveClosed(LiveParams liveParams) {
        finish();
    }

    @Override
    public void onRestart(LiveParams liveParams) {
        try {
            replayController.startReplay(liveParams, subTitle);
        } catch (LiveException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void onShowFloatWindow(LiveParams liveParams, String source) {
        showFloatWindow("replay", liveParams);
    }

    /**
     * Goes on in the float window (LiveService) when the user allows it, and leaves this screen.
     */
    private void showFloatWindow(String flag, LiveParams params) {
        if (LiveExitHelper.canStartFloatView(this)) {
            Intent intent = new Intent(this, LiveService.class);
            intent.putExtra("flag", flag);
            intent.putExtra("liveParams", params);
            intent.putExtra("subTitle", subTitle);
            startService(intent);
        }
        finish();
    }

    /**
     * Click listener that closes the activity. The enter and exit calls must stay paired around the
     * work for the instrumentation.
     */
    @NBSInstrumented
    static class CloseClickListener implements android.view.View.OnClickListener {
        final LaunchLiveActivity activity;

        CloseClickListener(LaunchLiveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            this.activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
