/* Stand-in for the ksyun live streamer (not served): no camera push or streaming service here; a started stream fails at once.
 * A camera preview that starts reports the streamer initialised (info 1000) on the main thread, as the engine does once its
 * camera is open; a preview already running reports nothing again. */
package com.ksyun.media.streamer.kit;

import android.content.Context;

import com.ksyun.media.streamer.logstats.StatsLogReport;

public class KSYStreamer {
    public interface OnInfoListener {
        void onInfo(int what, int arg1, int arg2);
    }

    public interface OnErrorListener {
        void onError(int what, int arg1, int arg2);
    }

    /** The error a start reports: no connection could be made. */
    public static final int KSY_STREAMER_ERROR_CONNECT_FAILED = -2004;
    /** The info a started preview reports: the camera is open and the streamer is initialised. */
    public static final int KSY_STREAMER_CAMERA_INIT_DONE = 1000;

    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt filterMgt = new ImgTexFilterMgt();
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private String url;
    private int targetWidth;
    private int targetHeight;
    private boolean previewing;

    public KSYStreamer(Context context) {
    }

    public void setOnErrorListener(OnErrorListener l) { onError = l; }

    public void setOnInfoListener(OnInfoListener l) { onInfo = l; }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener l) { }

    public void setUrl(String url) { this.url = url; }

    public void setPreviewResolution(int width, int height) { }

    public void setTargetResolution(int width, int height) { targetWidth = width; targetHeight = height; }

    public int getTargetWidth() { return targetWidth; }

    public int getTargetHeight() { return targetHeight; }

    public void setDisplayPreview(android.opengl.GLSurfaceView view) { }

    public void startCameraPreview(int facing) {
        if (previewing) {
            return;
        }
        previewing = true;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (previewing && onInfo != null) {
                onInfo.onInfo(KSY_STREAMER_CAMERA_INIT_DONE, 0, 0);
            }
        });
    }

    public void setPreviewFps(float fps) { }

    public void setTargetFps(float fps) { }

    public void setVideoKBitrate(int initKbps, int maxKbps, int minKbps) { }

    public void setAudioKBitrate(int kbps) { }

    public void setAudioSampleRate(int rate) { }

    public void setEncodeMethod(int method) { }

    public void setAudioEncodeProfile(int profile) { }

    public void setRotateDegrees(int degrees) { }

    public void setFrontCameraMirror(boolean mirror) { }

    public void setEnableStreamStatModule(boolean enable) { }

    public void setAudioOnly(boolean audioOnly) { }

    public GLRender getGLRender() { return glRender; }

    public ImgTexFilterMgt getImgTexFilterMgt() { return filterMgt; }

    public boolean startStream() {
        if (onError != null) {
            onError.onError(KSY_STREAMER_ERROR_CONNECT_FAILED, 0, 0);
        }
        return false;
    }

    public boolean stopStream() { return true; }

    public String getUrl() { return url; }

    public void stopCameraPreview() { previewing = false; }

    public void release() { previewing = false; }
}
