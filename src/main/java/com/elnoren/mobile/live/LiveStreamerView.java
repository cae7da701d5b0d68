package com.elnoren.mobile.live;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The push-streaming window of the live screen: shows the camera preview of the shared LiveStreamer
 * engine and pushes the live's stream to its push URL. LiveController hosts it when the current
 * account owns the live and hears its window events through LiveWindowListener.
 */
public class LiveStreamerView extends RelativeLayout {

    private final GLSurfaceView previewView;
    private LiveWindowListener pushListener;
    private LiveParams liveParams;
    private boolean previewing;

    public LiveStreamerView(Context context) {
        super(context);
        previewView = new GLSurfaceView(context);
        addView(previewView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LiveStreamer.getInstance().init(context);
        LiveStreamer.getInstance().getStreamer().setDisplayPreview(previewView);
    }

    public void setOnPushListener(LiveWindowListener listener) {
        this.pushListener = listener;
    }

    /**
     * Starts the camera preview and pushes to the live's push URL; the window is then shown.
     */
    public void start(LiveParams params, String initWndStyle, boolean blurBg) {
        liveParams = params;
        startPreview();
        if (params.getPushUrl() != null && params.getPushUrl().length() > 0) {
            startStream(params.getPushUrl(), params.getStreamName(), null);
        }
        if (pushListener != null) {
            pushListener.onLiveShown(params);
        }
    }

    /**
     * Pushes to streamUrl; streamId and streamToken name the stream for the status query.
     */
    public void startStream(String streamUrl, String streamId, String streamToken) {
        startPreview();
        LiveStreamer.getInstance().getStreamer().setUrl(streamUrl);
        LiveStreamer.getInstance().getStreamer().startStream();
        LiveStreamer.getInstance().setRunning(true);
    }

    private void startPreview() {
        if (!previewing) {
            LiveStreamer.getInstance().getStreamer().startCameraPreview(LiveStreamer.getInstance().isFlipped() ? 0 : 1);
            LiveStreamer.getInstance().setPreviewing(true);
            previewing = true;
        }
    }

    public void onResume() {
        previewView.onResume();
        startPreview();
    }

    public void onPause() {
        previewView.onPause();
        LiveStreamer.getInstance().getStreamer().stopCameraPreview();
        LiveStreamer.getInstance().setPreviewing(false);
        previewing = false;
    }

    /**
     * Stops the push and the preview; the engine stays for the next live.
     */
    public void onDestroy() {
        LiveStreamer.getInstance().getStreamer().stopStream();
        LiveStreamer.getInstance().getStreamer().stopCameraPreview();
        LiveStreamer.getInstance().setRunning(false);
        LiveStreamer.getInstance().setPreviewing(false);
        previewing = false;
    }

    /**
     * The back key offers the end-live options (LiveEndController); the chosen end is reported to the
     * server and the screen closes, the push is ended in onDestroy. Before a live is bound it closes at once.
     */
    public boolean onBackPressed() {
        if (liveParams == null) {
            return false;
        }
        new LiveEndController(getContext(), liveParams).showEndLiveOptions(this, new LiveEndController.EndLiveCallback() {
            @Override
            public void onComplete() {
                if (pushListener instanceof LivePullListener) {
                    ((LivePullListener) pushListener).onLiveClosed(liveParams);
                }
            }
        });
        return true;
    }
}
