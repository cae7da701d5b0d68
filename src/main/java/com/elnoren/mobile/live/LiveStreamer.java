/*
 * Owns one process-wide KSYStreamer that captures camera and microphone and pushes them over RTMP,
 * turning the streamer's info and error codes into LiveStreamListener calls. init configures the
 * streamer once with fixed resolution, frame rate, bitrate and audio settings and registers this
 * object for info, error and log events. release resets every state field and drops the streamer
 * so that init can build a new one. The pushed and initialized flags change only in streamer
 * callbacks and release, while the preview, flip, flash, focus, orientation and timing fields only
 * store what callers set. queryLiveStatus fetches a stream's live status on a background thread
 * and reports it, or a fallback value, to LiveStatusListener2 objects through the handler.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class LiveStreamer implements KSYStreamer.OnErrorListener, KSYStreamer.OnInfoListener, StatsLogReport.OnLogEventListener {

    /**
     * One static background thread for status queries, shared by all calls.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private KSYStreamer streamer;
    /**
     * Set only when the camera init-done info event arrives and cleared by release. It is a plain
     * boolean, not atomic, so another thread is not guaranteed to see the latest value.
     */
    private boolean initialized;

    private final AtomicBoolean running = new AtomicBoolean();
    /**
     * Becomes true on info code 0 and false on any error or release; callers read it through
     * isPushed.
     */
    private final AtomicBoolean pushed = new AtomicBoolean();

    /**
     * Application context used for the error toasts; it is null before init and after release.
     */
    private Context appContext;

    private final AtomicBoolean previewing = new AtomicBoolean();
    private final AtomicBoolean flipped = new AtomicBoolean();
    /**
     * Guards queryLiveStatus so only one request is in flight, and overlapping calls are dropped.
     */
    private final AtomicBoolean requesting = new AtomicBoolean();
    private final AtomicBoolean flashOn = new AtomicBoolean();
    /**
     * Defaults to true, and release sets it back to true.
     */
    private final AtomicBoolean autoFocus = new AtomicBoolean(true);

    private final Set<LiveStreamListener> streamListeners = new CopyOnWriteArraySet<>();
    private final Set<LiveStatusListener2> liveStatusListeners = new CopyOnWriteArraySet<>();

    private final Handler mainHandler = new Handler();

    /**
     * Only stores values set by callers and is reset to 0 by release; nothing in this class
     * updates it.
     */
    private final AtomicLong videoTime = new AtomicLong();
    private final AtomicLong audioTime = new AtomicLong();

    private LiveBeautyRatio beautyRatio;

    /**
     * Defaults to 1 and release restores it. It only stores what callers set and is not passed to
     * the streamer here.
     */
    private int orientation = 1;

    public static LiveStreamer getInstance() {
        return SingletonHolder.instance;
    }

    private LiveStreamer() {

    }

    /**
     * Runs only when no streamer exists, so repeated calls keep the first configuration.
     */
    public void init(Context context) {
        if (streamer == null) {
            appContext = context.getApplicationContext();

            beautyRatio = new LiveBeautyRatio();

            streamer = new KSYStreamer(appContext);
            streamer.setUrl("rtmp://push.example/live/STREAM_KEY_PLACEHOLDER?vdoid=VDOID_PLACEHOLDER");
            streamer.setPreviewResolution(480, 0);
            //设置推流分辨率和帧率
            streamer.setTargetResolution(480, 0);
            streamer.setPreviewFps(15);
            streamer.setTargetFps(15);
            //设置视频码率
            streamer.setVideoKBitrate(400, 600, 200);

            streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(), 0);

            streamer.setAudioSampleRate(44100);
            streamer.setAudioKBitrate(48);
            streamer.setFrontCameraMirror(true);
            streamer.setEncodeMethod(3);
            // Reads the orientation only once, when the streamer is built: portrait gives 0
            // degrees and any other orientation gives 90. Nothing here updates it on a later
            // rotation.
            streamer.setRotateDegrees((appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 0 : 90);
            streamer.setEnableStreamStatModule(true);

            //设置音频编码profile
            streamer.setAudioEncodeProfile(1);

            streamer.setOnInfoListener(this);
            streamer.setOnErrorListener(this);
            streamer.setOnLogEventListener(this);
        }
    }

    /**
     * Puts every field back to its initial value before releasing the native streamer. The
     * listener sets and the requesting flag are left as they are, so registered listeners outlive
     * a release and init cycle and a query in flight still delivers its result.
     */
    public void release() {
        videoTime.set(0);
        audioTime.set(0);
        initialized = false;
        running.set(false);
        pushed.set(false);
        previewing.set(false);
        flipped.set(false);
        flashOn.set(false);
        autoFocus.set(true);
        beautyRatio = null;
        orientation = 1;
        if (streamer != null) {
            streamer.release();
            streamer = null;
        }
        appContext = null;
    }

    public KSYStreamer getStreamer() {
        return streamer;
    }

    public void addStreamListener(LiveStreamListener listener) {
        streamListeners.add(listener);
    }

    public void removeStreamListener(LiveStreamListener listener) {
        streamListeners.remove(listener);
    }

    public void addLiveStatusListener(LiveStatusListener2 listener) {
        liveStatusListeners.add(listener);
    }

    public void removeLiveStatusListener(LiveStatusListener2 listener) {
        liveStatusListeners.remove(listener);
    }

    public boolean hasStreamer() {
        return streamer != null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPushed() {
        return pushed.get();
    }

    public boolean isRunning() {
        return running.get();
    }

    public void setRunning(boolean running) {
        this.running.set(running);
    }

    public boolean isPreviewing() {
        return previewing.get();
    }

    public void setPreviewing(boolean previewing) {
        this.previewing.set(previewing);
    }

    public boolean isFlipped() {
        return flipped.get();
    }

    public void setFlipped(boolean flipped) {
        this.flipped.set(flipped);
    }

    public long getVideoTime() {
        return videoTime.get();
    }

    public void setVideoTime(long videoTime) {
        this.videoTime.set(videoTime);
    }

    public long getAudioTime() {
        return audioTime.get();
    }

    public void setAudioTime(long audioTime) {
        this.audioTime.set(audioTime);
    }

    public boolean isFlashOn() {
        return flashOn.get();
    }

    public void setFlashOn(boolean flashOn) {
        this.flashOn.set(flashOn);
    }

    public boolean isAutoFocus() {
        return autoFocus.get();
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus.set(autoFocus);
    }

    public LiveBeautyRatio getBeautyRatio() {
        return beautyRatio;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Code 0 marks a successful push: it sets pushed and notifies listeners. The camera init-done
     * code sets initialized and notifies listeners. Codes 3001 to 3003 are only logged, and other
     * codes are logged with both arguments.
     */
    @Override
    public void onInfo(int what, int arg1, int arg2) {
        switch (what) {
            case 0:
                Log.i("live_tag", "推流成功");
                pushed.set(true);
                for (LiveStreamListener listener : streamListeners) {
                    listener.onStreamSuccess();
                }
                break;
            case KSYStreamer.KSY_STREAMER_CAMERA_INIT_DONE:
                Log.i("live_tag", "推流初始化完成");
                initialized = true;
                for (LiveStreamListener listener : streamListeners) {
                    listener.onInitialized();
                }
                break;
            case 3001:
                Log.i("live_tag", "网络状态不佳，当前帧发送时长：" + arg1 + "ms");
                break;
            case 3003:
                // Integer division truncates the bitrate, so an arg1 of 450999 is logged as 450.
                Log.i("live_tag", "码率下调：" + arg1/1000 + "kpbs");
                break;
            case 3002:
                Log.i("live_tag", "码率上调：" + arg1/1000 + "kbps");
                break;
            default:
                Log.i("live_tag", "OnInfo() what：" + what + " msg1：" + arg1 + " msg2：" + arg2);
                break;
        }
    }

    /**
     * Every error, including the ones that are only logged, first clears pushed. The first switch
     * logs the code, and for the four camera and microphone cases it also stores a user message
     * and shows it as a toast. The second switch decides which listener method is called.
     */
    @Override
    public void onError(int what, int arg1, int arg2) {
        pushed.set(false);
        String error = null;
        switch (what) {
            case -2001:
                Log.i("live_tag", "摄像头未知错误");
                error = "摄像头未知错误，请检查是否开启摄像头权限";
                ToastUtils2.showToast(appContext, "摄像头未知错误，请检查是否开启摄像头权限");
                break;
            case -2002:
                Log.i("live_tag", "打开摄像头失败");
                error = "打开摄像头失败，请检查是否开启摄像头权限";
                ToastUtils2.showToast(appContext, "打开摄像头失败，请检查是否开启摄像头权限");
                break;
            case -2006:
                Log.i("live_tag", "系统Camera服务进程退出");
                break;
            case -2003:
                Log.i("live_tag", "录音开启失败");
                error = "录音开启失败，请检查是否开启麦克风权限";
                ToastUtils2.showToast(appContext, "录音开启失败，请检查是否开启麦克风权限");
                break;
            case -2005:
                Log.i("live_tag", "录音开启未知错误");
                error = "录音开启未知错误，请检查是否开启麦克风权限";
                ToastUtils2.showToast(appContext, "录音开启未知错误，请检查是否开启麦克风权限");
                break;
            case -2004:
                Log.i("live_tag", "音频采集PTS差值超过：" + arg1 + "ms");
                break;
            case -1004:
                Log.i("live_tag", "视频编码器初始化失败");
                break;
            case -1003:
                Log.i("live_tag", "视频编码失败");
                break;
            case -1011:
                Log.i("live_tag", "音频编码失败");
                break;
            case -1009:
                Log.i("live_tag", "URL域名解析失败");
                break;
            case -1006:
                Log.i("live_tag", "网络连接失败");
                break;
            case -1010:
                Log.i("live_tag", "向服务器推流失败");
                break;
            case -1007:
                Log.i("live_tag", "网络连接断开");
                break;
            case -1008:
                Log.i("live_tag", "音频编码初始化失败");
                break;
            default:
                Log.i("live_tag", "onError() what：" + what + " msg1：" + arg1 + " msg2：" + arg2);
                break;
        }
        // Codes -2001, -2002, -2003 and -2005 go to onDeviceError with the message stored above.
        // Code -2006 stops the camera preview and then calls onCameraServerDied. Every other code,
        // including -2004 and unknown codes, is reported as onStreamError.
        switch (what) {
            case -2001:
            case -2002:
            case -2005:
            case -2003:
                for (LiveStreamListener listener : streamListeners) {
                    listener.onDeviceError(what, error);
                }
                break;
            case -2006:
                getInstance().getStreamer().stopCameraPreview();
                for (LiveStreamListener listener : streamListeners) {
                    listener.onCameraServerDied();
                }
                break;
            default:
                for (LiveStreamListener listener : streamListeners) {
                    listener.onStreamError();
                }
                break;
        }
    }

    @Override
    public void onLogEvent(StringBuilder stringBuilder) {
        Log.i("live_tag", "onLogEvent() ：" + stringBuilder);
    }

    /**
     * A call made while a query is in flight is dropped. On the executor it sends a GET to the
     * status URL, reads the livestatus JSON field and parses it as an int, and reports the result
     * only under the given streamName.
     */
    public void queryLiveStatus(final String streamName, final String vdoid) {
        if (!requesting.get()) {
            requesting.set(true);
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    String url = ApiUrls.liveStatusUrl(streamName, vdoid);
                    Map<String, Integer> map = null;
                    try {
                        String result = NetworkUtils.doGet(url);
                        Log.d("live_tag", "Live Response Live Status : result = " + result);
                        // An empty body, a missing field or a non-numeric value leaves map null.
                        // For example, a livestatus of "abc" makes parseInt throw
                        // NumberFormatException, which is printed, and the fallback value is used.
                        if (!StringUtils.isEmpty(result)) {
                            String livestatus = NBSJSONObjectInstrumentation.init(result).optString("livestatus");
                            if (!StringUtils.isEmpty(livestatus)) {
                                int status = Integer.parseInt(livestatus);
                                map = new HashMap<>();
                                map.put(streamName, status);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block runs after both success and failure, so every query
                        // that starts ends in exactly one post to the listeners.
                        if (map == null) {
                            map = new HashMap<>();
                            // 未取到直播状态时使用默认状态值
                            map.put(streamName, 3856);
                        }
                        // Copied into a final local so the anonymous Runnable can use it. The map
                        // always holds exactly one entry, so iterator().next() below always finds
                        // it.
                        final Map<String, Integer> resultCopy = map;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Map.Entry<String, Integer> entry = resultCopy.entrySet().iterator().next();
                                for (LiveStatusListener2 listener : liveStatusListeners) {
                                    listener.onLiveStatus(entry.getKey(), entry.getValue());
                                }
                            }
                        });
                        // Cleared on the executor thread right after posting, so another query can
                        // start before the listeners have run.
                        requesting.set(false);
                    }
                }
            });
        }
    }

    /**
     * Holder class whose static field is created on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final LiveStreamer instance = new LiveStreamer();
    }
}
