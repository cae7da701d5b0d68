/* Stand-in for the ksyun media player (not served): plays through the platform MediaPlayer. */
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

/**
 * The size callback always passes a sample aspect ratio of 1:1, whereas the vendor player reports
 * the stream's own ratio.
 */
public class KSYMediaPlayer implements IMediaPlayer {
    public static final int MEDIA_ERROR_UNKNOWN = MediaPlayer.MEDIA_ERROR_UNKNOWN;
    public static final int MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
    public static final int MEDIA_INFO_AUDIO_RENDERING_START = 10002;

    public enum KSYReloadMode { KSY_RELOAD_MODE_FAST, KSY_RELOAD_MODE_ACCURATE }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer(context);
        }
    }

    private final Context context;
    private MediaPlayer player = new MediaPlayer();
    private String dataSource;
    private Map<String, String> headers;
    private Surface surface;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBuffering;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSize;
    private OnErrorListener onError;
    private OnInfoListener onInfo;

    KSYMediaPlayer(Context context) {
        this.context = context;
        bind();
    }

    private void bind() {
        player.setOnPreparedListener(mp -> { if (onPrepared != null) onPrepared.onPrepared(this); });
        player.setOnCompletionListener(mp -> { if (onCompletion != null) onCompletion.onCompletion(this); });
        player.setOnBufferingUpdateListener((mp, p) -> { if (onBuffering != null) onBuffering.onBufferingUpdate(this, p); });
        player.setOnSeekCompleteListener(mp -> { if (onSeekComplete != null) onSeekComplete.onSeekComplete(this); });
        player.setOnVideoSizeChangedListener((mp, w, h) -> { if (onVideoSize != null) onVideoSize.onVideoSizeChanged(this, w, h, 1, 1); });
        player.setOnErrorListener((mp, what, extra) -> onError != null && onError.onError(this, what, extra));
        player.setOnInfoListener((mp, what, extra) -> onInfo != null && onInfo.onInfo(this, what, extra));
    }

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }

    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBuffering = l; }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSize = l; }

    public void setOnErrorListener(OnErrorListener l) { onError = l; }

    public void setOnInfoListener(OnInfoListener l) { onInfo = l; }

    public void setDataSource(String path) throws IOException {
        setDataSource(path, null);
    }

    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        this.dataSource = path;
        this.headers = headers;
        player.setDataSource(context, Uri.parse(path), headers);
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
    }

    /** Resets for a new data source; the surface is kept. */
    public void softReset() {
        player.reset();
        if (surface != null) {
            player.setSurface(surface);
        }
    }

    public void release() {
        player.release();
    }

    public void reload(String path, boolean flushBuffer) {
        reload(path, flushBuffer, KSYReloadMode.KSY_RELOAD_MODE_FAST);
    }

    /** Plays the given source again from the start (or the current position when accurate). */
    public void reload(String path, boolean flushBuffer, KSYReloadMode mode) {
        int position = mode == KSYReloadMode.KSY_RELOAD_MODE_ACCURATE ? (int) getCurrentPosition() : 0;
        try {
            softReset();
            setDataSource(path, headers);
            player.setOnPreparedListener(mp -> {
                bind();
                if (position > 0) {
                    mp.seekTo(position);
                }
                mp.start();
            });
            player.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            if (onError != null) {
                onError.onError(this, MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        player.setSurface(surface);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void setSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /** Scaling is left to the view that shows the surface. */
    public void setVideoScalingMode(int mode) {
    }

    /**
     * Accepted and ignored here, whereas the vendor player caps how many seconds of media it
     * buffers.
     */
    public void setBufferTimeMax(float seconds) {
    }

    /**
     * Accepted and ignored here, whereas the vendor player gives up preparing or reading after
     * these timeouts.
     */
    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    /** No frame grabber without the vendor's renderer. */
    public Bitmap getScreenShot() {
        // Always null here, whereas the vendor player returns a bitmap of the frame being shown,
        // so callers must allow for null.
        return null;
    }
}
