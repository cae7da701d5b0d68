/*
 * Manages one video meeting session: it dials and hangs up through the SDK meeting manager, places
 * the remote video SurfaceView either in a caller-supplied container layout or in a draggable
 * overlay window, and switches speakerphone and voice-call volume around the call. Meeting id,
 * title, subject and host mode live in static fields, so the overlay's click handler can reopen
 * the meeting screen through MeetingLauncher. SDK call-state events decide where the remote view
 * goes, and conference events are forwarded to the registered MeetingStateListener. hangup resets
 * these fields, removes the overlay and deletes the stored watched-member preference.
 */
package com.elnoren.mobile.meeting;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils;
import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingMuteType;
import com.calvodor.multiVoice.RKCloudMeetingRole;
import com.calvodor.multiVoice.RKCloudMeetingType;
import com.calvodor.multiVoice.RKCloudVMRslType;
import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;
import com.calvodor.sdkbase.RKCloud;

public class MeetingWindowController {
    private static final String TAG = "ElnoRenMeeting";
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatParams;
    /**
     * Static so isFloating can answer without an instance; it is set in showFloatWindow and
     * cleared in hideFloatWindow, so non-null means the overlay is shown.
     */
    private static RelativeLayout floatView;
    private RelativeLayout containerView;
    private SurfaceView remoteView;

    /**
     * Raw screen coordinates: the last* pair tracks the previous move event for drag deltas, the
     * down* pair the initial touch for telling a drag from a tap.
     */
    private int lastRawX = 0, lastRawY = 0;
    private int downRawX = 0, downRawY = 0;

    private static MeetingWindowController instance;

    private boolean speakerEnabled = true;          // 扬声器默认开启
    private boolean callEnded = false;              // 呼叫是否已结束
    private boolean audioReady = false;             // 音频是否就绪
    private boolean remoteReady = false;             // 远程视频是否准备好

    /**
     * Overlay size and offset, computed once in the constructor and applied each time the overlay
     * is created.
     */
    private int floatWidth;
    private int floatHeight;
    private int floatX;
    private int floatY;

    /**
     * Set in resetCallState to 1 or 0 depending on the camera count, or -1 when the device has no
     * camera.
     */
    private int cameraFacing = -1;//摄像头前后置方向

    private MeetingStateListener stateListener;

    private static String meetingId;
    private static String meetingSubject;
    private static String meetingTitle;
    private static boolean hostMode;

    /**
     * Keeps the Context from the first call; later calls return the same instance still bound to
     * that first Context.
     */
    public static MeetingWindowController getInstance(Context context) {
        if (null == instance) {
            instance = new MeetingWindowController(context);
        }
        return instance;
    }

    private MeetingWindowController(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(
                Context.WINDOW_SERVICE);                        //WindowManager

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Width is 0.8/3 of the screen width and height is 4/3 of the width: on a 1080-pixel-wide
        // screen, 1080 * 0.8 / 3 = 288 and 288 * 4 / 3 = 384.
        floatWidth = (int) (metrics.widthPixels * 0.8 / 3D);
        floatHeight = floatWidth * 4 / 3;
        // Offsets are measured from the top-right corner, because the overlay uses RIGHT | TOP
        // gravity.
        floatX = 10;
        floatY = 30;
    }

    public void setStateListener(MeetingStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setContainer(RelativeLayout containerView) {
        this.containerView = containerView;
    }

    public void setMeetingId(String meetingId) {
        MeetingWindowController.meetingId = meetingId;
    }

    public static String getMeetingId() {
        return meetingId;
    }

    public static void setMeetingSubject(String meetingSubject) {
        MeetingWindowController.meetingSubject = meetingSubject;
    }

    public static void setMeetingTitle(String meetingTitle) {
        MeetingWindowController.meetingTitle = meetingTitle;
    }

    public static void setHostMode(boolean hostMode) {
        MeetingWindowController.hostMode = hostMode;
    }

    /**
     * Keeps the overlay screen on when it is shown, then asks for a 720 video meeting in the host
     * or guest role; progress arrives in callStateCallback.
     */
    public void dial(String meetingId, boolean isHost) {
        if (null != floatView) {
            floatView.setKeepScreenOn(true);
        }
        RKCloudMeeting.rkCloudMeetingManager.dial(
                meetingId,
                isHost ? RKCloudMeetingRole.RKMEETING_ROLE_HOST : RKCloudMeetingRole.RKMEETING_ROLE_GUEST,
                RKCloudMeetingType.MEETING_TYPE_VIDEO,
                RKCloudVMRslType.VIDEO_MEETING_RSL_720,
                callStateCallback);
    }

    /**
     * Reverses enableSpeaker only when that method turned speakerphone on, then returns audio to
     * normal mode; setContainer must have been called first, because containerView is used without
     * a null check.
     */
    public void hangup() {
        RKCloudMeeting.rkCloudMeetingManager.hangup();
        if (speakerSwitchedOn) {
            disableSpeaker();
            speakerSwitchedOn = false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        containerView.removeAllViews();
        remoteView = null;
        // The static meeting fields are cleared so the overlay's click handler no longer holds the
        // ended meeting's details.
        MeetingWindowController.meetingId = "";
        MeetingWindowController.meetingSubject = "";
        MeetingWindowController.meetingTitle = "";
        MeetingWindowController.hostMode = false;
        // hideFloatWindow also resets the drag coordinates, so a later overlay starts from zero.
        hideFloatWindow();
        PreferenceUtils.remove(context, "MEETTING_MAIN_LECTURE_NUM");
    }

    /**
     * Acts on numeric call states: 1 resets per-call flags and picks a camera; 3 grabs the remote
     * renderer and turns on the speaker when the video meeting type value equals 2, and has no
     * break, so it continues into the state 4 code, which places the remote view in the overlay or
     * the container. Only state 4 goes on to notify the listener or hang up.
     */
    private RKCloudMeetingStateCallBack callStateCallback = new RKCloudMeetingStateCallBack() {
        @Override
        public void onCallStateCallback(int state, int reason) {
            switch (state) {
                case 1:
                    resetCallState("", true);
                    break;
                case 3:
                    if (2 == RKCloudMeetingType.MEETING_TYPE_VIDEO.getMeetingType() && state == 3) {
                        // 获取远程视频 SurfaceView 并打开扬声器
                        remoteView = RKCloudMeeting.rkCloudMeetingManager.getRemoteRenderer();
                        enableSpeaker();
                    }
                case 4:
                    if (isFloating()) {
                        attachRemoteToFloat();
                    } else {
                        fitRemoteView();
                    }
                    // With the overlay hidden, a state 4 event is sent to the listener unless its
                    // reason is 9.
                    if (state == 4 && 9 != reason && !isFloating()) {
                        if (stateListener != null) {
                            stateListener.onCallStateChanged(state, reason);
                        }
                    }
                    // With the overlay shown, state 4 is not reported; it ends the call through
                    // hangup, which also removes the overlay.
                    if (isFloating() && state == 4) {
                        hangup();
                    }
                    break;
            }
        }

        // Conference, member and control events go to the listener unchanged when one is set; the
        // sync callback does nothing.
        @Override
        public void onConfStateChangeCallBack(int action) {
            if (stateListener != null) {
                stateListener.onConfStateChanged(action);
            }
        }

        @Override
        public void onConfStateSYNCallBack() {

        }

        @Override
        public void onConfMemberStateChangeCallBack(String number, int action) {
            if (stateListener != null) {
                stateListener.onMemberStateChanged(number, action);
            }
        }

        @Override
        public void onConfControlResultCallBack(int action, int reason) {
            if (stateListener != null) {
                stateListener.onControlResult(action, reason);
            }
        }

    };

    /**
     * rtpPortInfo is not read. With needCameraId, cameraFacing becomes 1 for more than one camera,
     * 0 for a single camera and -1 for none.
     */
    private void resetCallState(String rtpPortInfo, boolean needCameraId) {
        speakerEnabled = false;
        callEnded = false;
        remoteReady = false;
        if (needCameraId) {
            if (hasCamera()) {
                // 优先前置
                cameraFacing = (hasMultipleCameras()) ? 1 : 0;
            } else {
                cameraFacing = -1;
            }
        }
    }

    /**
     * Sizes the remote view as a square whose side is the shorter screen dimension, aligned to the
     * container's top: on a 1080x1920 portrait screen the ratio is 0.5625 < 1, so the height drops
     * to 1080 and the view is 1080x1080; a square screen keeps both full dimensions.
     */
    private void fitRemoteView() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenW = metrics.widthPixels;
        int screenH = metrics.heightPixels;
        float screenRatio = (float) (screenW * 1.0 / screenH);

        int remoteViewW = screenW;
        int remoteViewH = screenH;

        if (screenRatio > 1f) {
            remoteViewW = (int) (screenH * 1f);
        } else if (screenRatio < 1f) {
            remoteViewH = (int) (screenW * 1f);
        }

        RelativeLayout.LayoutParams fitRemoteParams = null;//横竖屏都能适应的远程视频布局
        fitRemoteParams = new RelativeLayout.LayoutParams(remoteViewW, remoteViewH);
        fitRemoteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);//靠父布局顶部对齐
        // The view moves only when both container and renderer exist; it is detached first because
        // a View can have only one parent.
        if (containerView != null && remoteView != null) {
            containerView.removeAllViews();                 //移除所有view
            detachFromParent(remoteView);                   //从父view中移除
            remoteView.setZOrderMediaOverlay(true);         //支持本地预览视频
            remoteView.setBackgroundColor(Color.TRANSPARENT);
            remoteView.setZOrderOnTop(false);
            containerView.addView(remoteView, fitRemoteParams); //重新添加远程view
        }
    }

    /**
     * Returns at once if the overlay already exists, so repeated calls keep a single window.
     */
    public void showFloatWindow(Context context) {
        if (floatView != null) {
            return;
        }
        floatParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY exists only from Android O, so older releases fall back to
        // TYPE_SYSTEM_ALERT; both need the draw-over-other-apps permission.
        floatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            floatParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        floatParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input and touches outside the overlay still
        // reach the window underneath.
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        floatParams.gravity = Gravity.RIGHT | Gravity.TOP;
        floatParams.x = floatX;
        floatParams.y = floatY;
        floatParams.width = floatWidth;
        floatParams.height = floatHeight;

        LayoutInflater li = LayoutInflater.from(context);
        floatView = (RelativeLayout) li.inflate(R.layout.layout_meeting_float, null);
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (floatParams == null) {
                    return false;
                }
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    downRawX = lastRawX = (int) event.getRawX();
                    downRawY = lastRawY = (int) event.getRawY();
                } else if (MotionEvent.ACTION_UP == action) {
                    int xDelta = (int) event.getRawX() - downRawX;
                    int yDelta = (int) event.getRawY() - downRawY;
                    // An up event more than 5 px from the down point on either axis is consumed,
                    // so a drag does not also fire the click listener; a smaller movement returns
                    // false and counts as a tap.
                    if (Math.abs(xDelta) > 5 || Math.abs(yDelta) > 5) { // 认为位移，消费事件
                        return true;
                    }
                } else if (MotionEvent.ACTION_MOVE == action) {
                    int dx = (int) event.getRawX() - lastRawX;
                    int dy = (int) event.getRawY() - lastRawY;
                    // x is subtracted because with RIGHT gravity it counts leftward from the right
                    // edge, while y grows downward: moving the finger 20 px right and 10 px down
                    // changes x by -20 and y by +10.
                    floatParams.x = floatParams.x - dx;
                    floatParams.y = floatParams.y + dy;
                    windowManager.updateViewLayout(floatView, floatParams);
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                }
                return false;
            }
        });
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay while a meeting id is set closes the overlay and reopens the
                // meeting screen, passing the current account's puid for both user arguments.
                if (!StringUtils.isEmpty(meetingId)) {
                    MeetingWindowController.this.hideFloatWindow();
                    String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                    MeetingLauncher.startMeeting(context, meetingId, meetingTitle, meetingSubject, puid, puid, hostMode);
                }
            }
        });
        // An existing renderer is moved into the overlay with a black background and on-top Z
        // order, so it draws above the window behind the overlay.
        if (remoteView != null && floatView != null) {
            detachFromParent(remoteView);
            floatView.removeAllViews();
            remoteView.setZOrderMediaOverlay(true);
            remoteView.setBackgroundColor(Color.BLACK);
            remoteView.setZOrderOnTop(true);
            floatView.addView(remoteView);
        }
        // The view is added before updateViewLayout, because updateViewLayout needs a view already
        // attached to the WindowManager.
        windowManager.addView(floatView, this.floatParams);
        windowManager.updateViewLayout(floatView, floatParams);
    }

    /**
     * Moves the renderer into the overlay with the same settings as showFloatWindow;
     * updateViewLayout runs without a null check, and callStateCallback calls this only while
     * isFloating is true.
     */
    public void attachRemoteToFloat() {
        if (remoteView != null && floatView != null) {
            floatView.removeAllViews();
            remoteView.setZOrderMediaOverlay(true);
            remoteView.setBackgroundColor(Color.BLACK);
            remoteView.setZOrderOnTop(true);
            floatView.addView(remoteView);
        }
        windowManager.updateViewLayout(floatView, floatParams);
    }

    /**
     * Also works when no overlay is shown; in that case only the params and drag coordinates are
     * reset.
     */
    public void hideFloatWindow() {
        if (floatView != null) {
            floatView.setKeepScreenOn(false);
            windowManager.removeView(floatView);
            floatView = null;
        }
        this.floatParams = null;
        lastRawX = 0;
        lastRawY = 0;
        downRawX = 0;
        downRawY = 0;
    }

    /**
     * 方法描述：Surface分离
     */
    private synchronized void detachFromParent(View surface) {
        if (surface != null) {
            ViewParent viewParent = surface.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) viewParent;
                // Empties the whole parent, not just the surface, so any sibling views are removed
                // as well.
                viewGroup.removeAllViews();
            }
        }
    }

    /**
     * 方法描述：当前设备是否支持相机
     *
     * @return 支持true 不支持false
     */
    public boolean hasCamera() {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 方法描述：当前是否处于悬浮窗模式
     *
     * @return true 是 false否
     */
    public static boolean isFloating() {
        return floatView != null;
    }

    /**
     * 方法描述：当前设备是否有前后置摄像头
     *
     * @return true 是 false否
     */
    public boolean hasMultipleCameras() {
        boolean result = false;
        if (hasCamera() == false) {
            return false;
        }
        // Counts cameras with the legacy Camera API; more than one is taken to mean both front and
        // back cameras exist.
        int cameraNum = android.hardware.Camera.getNumberOfCameras();
        if (cameraNum > 1) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Voice-call volume recorded before enableSpeaker raises it to the maximum; disableSpeaker
     * puts it back.
     */
    int savedVolume = 0;

    /** Whether enableSpeaker switched the speaker on, so hangup switches it off again. */
    boolean speakerSwitchedOn;

    public void enableSpeaker() {
        speakerEnabled = true;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // The saved volume is read after the mode switch, so it is the voice-call stream
                // level in communication mode.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            // Volume is saved and raised only when speakerphone was off, so a second call does not
            // overwrite the saved level with the maximum.
            if (audioManager != null && !audioManager.isSpeakerphoneOn()) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                speakerSwitchedOn = true;
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disableSpeaker() {
        speakerEnabled = false;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Restores the saved level only while speakerphone is on; audio mode is left to
            // hangup.
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void kickMember(String meetingId, String number, boolean isKicked) {
        RKCloudMeeting.rkCloudMeetingManager.kickOut(meetingId, number, isKicked);
    }

    /**
     * 方法描述：禁止与 哑音与非哑音
     *
     * @param number    将进行禁言 哑音 操作的会议与会方账号，", "分割
     * @param isMute    true禁言，false解除禁言
     * @param audioType 禁言状态类型
     * @param meetingId 房间号
     */
    public void muteMember(String number, boolean isMute, RKCloudMeetingMuteType audioType, String meetingId) {
        RKCloudMeeting.rkCloudMeetingManager.mute(number, isMute, audioType, meetingId);
    }

    /**
     * 方法描述：观看视频
     *
     * @param confno    会议号
     * @param videoNo   成员账号
     * @param isWatched 观看标示
     */
    public void watchVideo(String confno, String videoNo, boolean isWatched) {
        // The watched member is stored in preferences before the SDK request and removed when
        // watching stops; hangup clears it too.
        if (isWatched) {        //如果观看切流
            PreferenceUtils.putString(context, "MEETTING_MAIN_LECTURE_NUM", videoNo);
        } else {
            PreferenceUtils.remove(context, "MEETTING_MAIN_LECTURE_NUM");
        }
        RKCloudMeeting.rkCloudMeetingManager.lookVideo(confno, videoNo, isWatched);
    }

    /**
     * 方法描述：全员禁言
     *
     * @param meetingId
     * @param isForbidden
     */
    public void setMeetingMute(String meetingId, boolean isForbidden) {
        RKCloudMeeting.rkCloudMeetingManager.meetingMute(meetingId, isForbidden);
    }

    /**
     * 方法描述：请求观看自己的视频
     *
     * @param meetingId
     * @param islook
     */
    public void watchOwnVideo(String meetingId, boolean islook) {
        // Requests the video of the SDK's current user name, meaning this device's own stream.
        RKCloudMeeting.rkCloudMeetingManager.lookVideo(meetingId, RKCloud.getUserName(), islook);
    }
}
