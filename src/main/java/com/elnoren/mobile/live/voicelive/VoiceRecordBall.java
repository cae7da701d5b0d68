/*
 * Draggable overlay view that pushes audio-only through a KSYStreamer to the push URL in
 * VoiceParams, showing a looping animation and an elapsed-time counter. Each constructor inflates
 * the layout and sets up the streamer. bindParams stores the params and starts the push, and the
 * first success code from onInfo starts the timer, reports a start log and calls onExpand. Errors
 * other than the five capture and permission codes report a log, stop the push and schedule a
 * restart 3 s later. stopRecording cancels that restart, stops the push and timer, sends a status
 * request and releases the streamer. Drags move the window through the layout params set by
 * setLayoutParams, and a tap shrinks the ball and opens VoiceActivity.
 */
package com.elnoren.mobile.live.voicelive;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.network.NetworkManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FanyaManager;
import com.elnoren.mobile.live.model.VoiceLiveStartEvent;
import com.elnoren.mobile.live.LiveStateChecker;
import com.elnoren.mobile.study.api.LiveApiService;
import com.gartetor.util.ToastUtils2;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VoiceRecordBall extends LinearLayout implements KSYStreamer.OnErrorListener,
        KSYStreamer.OnInfoListener, StatsLogReport.OnLogEventListener {

    public static final String VOICE_PARAMS = "voice_params";
    private final String TAG = VoiceRecordBall.class.getSimpleName();
    private ImageView ballImage;
    private TextView timeView;
    private KSYStreamer streamer;
    private WindowManager.LayoutParams layoutParams;
    private AnimationDrawable animation;
    private WindowManager windowManager;
    private VoiceParams voiceParams;
    /**
     * Set on the first success and never cleared here, so a push restarted after an error neither
     * resets the timer nor calls onExpand again.
     */
    private boolean isStarted = false;
    /**
     * elapsedRealtime at the first success; updateTime measures from it, so it is unaffected by
     * wall-clock changes.
     */
    private long startTime = 0;
    /**
     * One runnable instance, so stopTimer can remove it with removeCallbacks.
     */
    private final TimeUpdater timeUpdater = new TimeUpdater();
    /**
     * Posted by handleError; running it calls startStream, which posts the start event and toast
     * again.
     */
    private final Runnable restartTask = new Runnable() {
        @Override
        public void run() {
            startStream();
        }
    };
    private BallCallback callback;
    private float maxX = 0;
    private float maxY = 0;
    /**
     * Where the finger touched inside the view on ACTION_DOWN; it is subtracted during a drag so
     * the view keeps the same grab point under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private float rawX;
    private float rawY;
    /**
     * Position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;

    public VoiceRecordBall(Context context) {
        super(context);
        init();
    }

    public VoiceRecordBall(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceRecordBall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Views are set up before the streamer, and this runs in every constructor.
     */
    private void init() {
        initViews();
        initStreamer();
    }

    private void initViews() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        inflate(getContext(), R.layout.voice_recording_ball, this);
        ballImage = findViewById(R.id.iv);
        timeView = findViewById(R.id.tvTime);
        timeView.setText("00:00");
    }


    /**
     * Builds the streamer only while it is null; after stopRecording releases it, calling this
     * again creates and configures a new one.
     */
    public void initStreamer() {
        if (streamer == null) {
            streamer = new KSYStreamer(getContext());
            // 设置预览分辨率
            streamer.setPreviewResolution(480, 0);
            // 设置推流分辨率
            streamer.setTargetResolution(480, 0);
            // 设置预览帧率
            streamer.setPreviewFps(15);
            // 设置推流帧率
            streamer.setTargetFps(15);
            /*
             * 参数化设置码率，分别为初始码率，最高码率，最低码率（kbit/s）
             */
            streamer.setVideoKBitrate(400, 600, 200);
            // 设置美颜滤镜
            streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);
            //设置声音采样频率
            streamer.setAudioSampleRate(44100);
            //设置音频码率
            streamer.setAudioKBitrate(48);

            // setAudioOnly below makes the push audio-only, and the camera preview is stopped even
            // though video settings are also set.
            streamer.setFrontCameraMirror(false);
            streamer.setEncodeMethod(3);
            // 开启推流统计模块
            streamer.setEnableStreamStatModule(true);
            // 设置音频编码profile
            streamer.setAudioEncodeProfile(1);
            // 纯音频推流
            streamer.setAudioOnly(true);
            streamer.stopCameraPreview();

            // All three streamer callbacks are handled by this view.
            streamer.setOnInfoListener(VoiceRecordBall.this);
            streamer.setOnErrorListener(VoiceRecordBall.this);
            streamer.setOnLogEventListener(VoiceRecordBall.this);
        }
    }

    /**
     * params must be non-null, because startStream reads its push URL right away. The animation
     * comes from the background drawable set on the line before and loops until stopRecording.
     */
    public void bindParams(VoiceParams params) {
        voiceParams = params;
        startStream();
        ballImage.setBackgroundResource(R.drawable.voice_record_ball_anim);
        animation = (AnimationDrawable) ballImage.getBackground();
        animation.setOneShot(false);
        animation.start();
    }

    /**
     * Receives the manager's shared object; updatePosition writes x and y into it.
     */
    public void setLayoutParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    /**
     * Sets the streaming flag, posts the event and shows the toast on each call, including
     * restarts, before the streamer has reported success.
     */
    private void startStream() {
        if (streamer != null) {
            streamer.setUrl(voiceParams.getPushUrl());
            streamer.startStream();
            LiveStateChecker.setStreaming(true);
            EventBus.getDefault().post(new VoiceLiveStartEvent());
            ToastUtils2.showToast(getContext(), R.string.vl_ready);
        }
    }

    /**
     * The pending restart is removed first so that a stop is not followed by a restart. Removing
     * the runnable clears every posted copy of it. voiceParams must already be bound, because
     * sendStopRequest reads it.
     */
    public void stopRecording() {
        removeCallbacks(restartTask);
        stopStreaming();
        sendStopRequest();
        if (streamer != null) {
            streamer.release();
            streamer = null;
        }
        if (animation != null) {
            animation.stop();
        }
    }

    /**
     * Sends the stream name, vdoid and the fixed values 4 and 0 without waiting for the result;
     * both callbacks are empty, so a failed request has no effect here.
     */
    private void sendStopRequest() {
        LiveApiService service = NetworkManager.getInstance()
                .getRetrofit("https://live.voicecast.example/")
                .create(LiveApiService.class);
        service.updateLiveStatus(voiceParams.getStreamName(),
                voiceParams.getVdoid(),
                4,
                0
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }
        });
    }

    /**
     * Clears the streaming flag, writes a stop log only when funTag is 1, and stops the timer.
     */
    private void stopStreaming() {
        if (streamer != null) {
            streamer.stopStream();
            LiveStateChecker.setStreaming(false);
        }
        if (voiceParams != null && voiceParams.getFunConfigs() != null &&
                voiceParams.getFunConfigs().getFunTag() == 1) {
            FanyaManager.getInstance().reportLog(getContext(), buildStopLogJson());
        }
        stopTimer();
    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        // This switch only logs, adding a toast for the camera and microphone codes; the next
        // switch decides whether to retry.
        switch (what) {
            case -2001:
                Log.e(TAG, "摄像头未知错误");
                ToastUtils2.showText(getContext(), "摄像头未知错误，请检查是否开启摄像头权限");
                break;
            case -2002:
                Log.e(TAG, "打开摄像头失败");
                ToastUtils2.showText(getContext(), "打开摄像头失败，请检查是否开启摄像头权限");
                break;
            case -2006:
                Log.e(TAG, "系统Camera服务进程退出");
                break;

            case -2005:
                Log.e(TAG, "录音开启未知错误");
                ToastUtils2.showText(getContext(), "录音开启未知错误，请检查是否开启麦克风权限");
                break;
            case -2003:
                Log.e(TAG, "录音开启失败");
                ToastUtils2.showText(getContext(), "录音开启失败，请检查是否开启麦克风权限");
                break;

            case -2004: // 时间戳跳变超过阈值
                Log.e(TAG, "音频采集PTS差值超过：" + msg1 + "ms");
                break;


            case -1004:
                Log.e(TAG, "视频编码器初始化失败");
                break;
            case -1003:
                Log.e(TAG, "视频编码失败");
                break;
            case -1008:
                Log.e(TAG, "音频编码初始化失败");
                break;
            case -1011:
                Log.e(TAG, "音频编码失败");
                break;

            case -1006:
                Log.e(TAG, "网络连接失败");
                break;
            case -1009:
                Log.e(TAG, "URL域名解析失败");
                break;
            case -1007:
                Log.e(TAG, "网络连接断开");
                break;
            case -1010:
                Log.e(TAG, "向服务器推流失败");
                break;
            default:
                Log.e(TAG, "onError() what：" + what +
                        " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }

        // 摄像头和录音权限类错误不重连
        switch (what) {
            case -2001:
            case -2002:
            case -2006:
            case -2005:
            case -2003:
                break;
            // Every other code, including ones not named above, goes through handleError and leads
            // to a restart.
            default:
                handleError();
                break;
        }
    }

    /**
     * Reports an error log when funTag is 1, then stops the push with stopStream, which unlike
     * stopStreaming leaves the streaming flag set and the timer counting during the 3 s pause.
     */
    private void handleError() {
        if (voiceParams != null && voiceParams.getFunConfigs() != null &&
                voiceParams.getFunConfigs().getFunTag() == 1) {
            FanyaManager.getInstance().reportLog(getContext(), buildErrorLogJson());
        }
        ToastUtils2.showToast(getContext(), R.string.vl_error);
        stopStream();
        // The restart is posted on this view. stopRecording cancels it.
        postDelayed(restartTask, 3000);
    }

    private void stopStream() {
        if (streamer != null) {
            streamer.stopStream();
        }
    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case 0:
                Log.e(TAG, "推流成功");
                // Only the first success starts the timer, reports the start log and fires
                // onExpand, which makes the manager expand the window.
                if (!isStarted) {
                    isStarted = true;
                    startTime = SystemClock.elapsedRealtime();
                    FanyaManager.getInstance().reportLog(getContext(), buildStartLogJson());
                    // 开启计时器
                    updateTime();
                    // 展开小球
                    notifyCallback();
                }
                break;

            case 3001:
                Log.e(TAG, "网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;

            case 3002:
                // Integer division of msg1 by 1000, e.g. 450000 logs as 450.
                Log.e(TAG, "码率上调：" + msg1 / 1000 + "kbps");
                break;
            case 3003:
                Log.e(TAG, "码率下调：" + msg1 / 1000 + "kpbs");
                break;

            case KSYStreamer.KSY_STREAMER_CAMERA_INIT_DONE:
                Log.e(TAG, "推流初始化完成");
                break;
            default:
                Log.e(TAG, "OnInfo() what：" + what +
                        " msg1：" + msg1 + " msg2：" + msg2);
                break;
        }
    }

    @Override
    public void onLogEvent(StringBuilder builder) {
        Log.e(TAG, "onLogEvent() ：" + builder);
    }

    private void updateTime() {
        long now = SystemClock.elapsedRealtime();

        // Milliseconds since the first success, formatted as a duration.
        long cs = now - startTime;

        SimpleDateFormat formatter;
        // Switches to hours at one hour, e.g. 65000 ms shows "01:05" and 3725000 ms shows
        // "1:02:05".
        if (cs >= DateUtils.HOUR_IN_MILLIS) {
            formatter = new SimpleDateFormat("H:mm:ss");
        } else {
            formatter = new SimpleDateFormat("mm:ss");
        }
        // Formatting in GMT treats cs as a time after the epoch, so no local time-zone offset is
        // added to the duration.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String timeStr = formatter.format(cs);
        timeView.setText(timeStr);

        // Reposts itself every second through TimeUpdater until stopTimer removes it.
        postDelayed(timeUpdater, DateUtils.SECOND_IN_MILLIS);
    }

    private void stopTimer() {
        removeCallbacks(timeUpdater);
    }

    private void notifyCallback() {
        if (callback != null) {
            callback.onExpand();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are stored on every event, so ACTION_UP compares the latest finger
        // position with the down position.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // 获取相对View的坐标，即以此View左上角为原点
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
            }
            break;
            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;
            case MotionEvent.ACTION_UP: {
                // Clearing the offsets resets the grab point once the gesture ends.
                touchOffsetX = 0;
                touchOffsetY = 0;
                // 视为点击
                if (Math.abs(rawX - downRawX) < 3 && Math.abs(rawY - downRawY) < 3) {
                    // Moved less than 3 px on both axes, e.g. down at (100,200) and up at
                    // (102,201), counts as a tap. The ball is shrunk rather than removed, so the
                    // push keeps running while VoiceActivity opens with the params as an extra.
                    VoiceFloatManager.getInstance(getContext()).shrinkBall();
                    Intent intent = new Intent(getContext(), VoiceActivity.class);
                    intent.putExtra("voiceParams", voiceParams);
                    getContext().startActivity(intent);
                }
            }
            break;
        }
        // Returning true consumes every touch event, so this view receives the whole gesture.
        return true;
    }

    /**
     * Does nothing until setLayoutParams has been called.
     */
    private void updatePosition() {

        if (layoutParams == null) {
            return;
        }

        // 计算窗口可移动的最大坐标
        maxX = windowManager.getDefaultDisplay().getWidth() - getWidth();
        // The bounds are recomputed on each move. For example, on a 1080 px display with a 216 px
        // wide view, maxX is 864; rawX 500 with offset 40 gives x = 460.
        maxY = windowManager.getDefaultDisplay().getHeight() - getHeight();
        float x = rawX - touchOffsetX;
        float y = rawY - touchOffsetY;
        // Top-left gravity makes x and y absolute offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        // 窗口位置不能超过控件与屏幕的边界
        if (x > maxX) {
            x = maxX; //不能x轴移动太多
        }
        if (y > maxY) {
            y = maxY; //不能y轴移动太多
        }
        // 更换窗口坐标值
        layoutParams.x = (int) x;
        // Fractions are truncated when the coordinates become window positions.
        layoutParams.y = (int) y;
        windowManager.updateViewLayout(this, layoutParams);
    }

    void setCallback(BallCallback callback) {
        this.callback = callback;
    }

    /**
     * Start log with logType 1; data holds the nested object as a string. If a put throws, the
     * exception is printed and the keys added so far are returned.
     */
    private String buildStartLogJson() {
        final JSONObject obj = new JSONObject();
        final JSONObject logData = new JSONObject();
        try {
            obj.put("type", 2);

            logData.put("liveId", voiceParams.getLiveId());
            logData.put("streamName", voiceParams.getStreamName());
            logData.put("vdoid", voiceParams.getVdoid());
            logData.put("logType", 1);
            logData.put("mp4Url", voiceParams.getMp4Url());
            obj.put("data", logData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Stop log, the same as the start log but with logType 0.
     */
    private String buildStopLogJson() {
        final JSONObject obj = new JSONObject();
        final JSONObject logData = new JSONObject();
        try {
            obj.put("type", 2);

            logData.put("liveId", voiceParams.getLiveId());
            logData.put("streamName", voiceParams.getStreamName());
            logData.put("mp4Url", voiceParams.getMp4Url());
            logData.put("vdoid", voiceParams.getVdoid());
            logData.put("logType", 0);
            obj.put("data", logData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Error log with logType 2; here data holds the nested JSONObject itself, so it appears as an
     * object rather than a string in the output.
     */
    private String buildErrorLogJson() {
        final JSONObject obj = new JSONObject();
        final JSONObject logData = new JSONObject();
        try {
            obj.put("type", 2);
            logData.put("liveId", voiceParams.getLiveId());
            logData.put("streamName", voiceParams.getStreamName());
            logData.put("vdoid", voiceParams.getVdoid());
            logData.put("mp4Url", voiceParams.getMp4Url());
            logData.put("logType", 2);
            obj.put("data", logData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }


    /**
     * Posted with View.postDelayed, so it runs on this view's UI thread.
     */
    private class TimeUpdater implements Runnable {

        @Override
        public void run() {
            updateTime();
        }
    }

    /**
     * Implemented by VoiceFloatManager to expand the window after the first successful push.
     */
    interface BallCallback {

        void onExpand();
    }
}
