/*
 * Each open() throws away the previous MediaPlayer, builds a new one for the path and starts it as
 * soon as preparing ends. ready is true only from onPrepared until the next stop, release or
 * error. Outside that span start, pause and seekTo do nothing, isPlaying gives false and
 * getDuration gives 0. A main-thread Handler runs the progress task, which reports only while
 * playing. Reopening the same path after a retry keeps the retry count, so the next error on that
 * path goes to onError.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * A MediaPlayer that prepares asynchronously and reports to one {@link MediaPlayerCallback}: the
 * buffered percent, the position once a second while playing, the end, and errors. The first
 * error of a source asks for a retry; a second one is reported as an error.
 */
public class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    public interface MediaPlayerCallback {
        void onBufferingUpdate(int percent);

        void onCompletion();

        void onRetry();

        void onPrepared();

        void onProgress(int position);

        void onError(int code);
    }

    private static final int PROGRESS_INTERVAL = 1000;

    private final Context context;
    /**
     * Tied to the main looper, so progress callbacks arrive on the main thread whichever thread
     * calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private MediaPlayerCallback callback;
    private boolean ready;
    private int retries;
    private SurfaceHolder display;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && ready && mediaPlayer.isPlaying() && callback != null) {
                callback.onProgress(mediaPlayer.getCurrentPosition());
            }
            // Reschedules itself in any state, so it keeps ticking while paused until stop,
            // release, completion or an error removes it.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public MediaPlayerWrapper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(MediaPlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Stops what plays and prepares the given local path or URL; onPrepared follows.
     */
    public void open(String path) {
        release();
        // Example: open("a") fails, giving onRetry and retries 1; open("a") fails again, giving
        // onError; open("b") starts back at 0.
        retries = path != null && path.equals(lastPath) ? retries : 0;
        lastPath = path;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        // Every open makes a new MediaPlayer, so a surface given earlier through setDisplay has to
        // be attached again here.
        if (display != null) {
            mediaPlayer.setDisplay(display);
        }
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in setDataSource or prepareAsync goes through the same retry path as a
            // player error, reported as MEDIA_ERROR_UNKNOWN.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private String lastPath;

    public void start() {
        if (mediaPlayer != null && ready) {
            mediaPlayer.start();
            // Removing before posting keeps a single progress task queued, however often start is
            // called.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    public void pause() {
        if (mediaPlayer != null && ready && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null && ready) {
            mediaPlayer.stop();
        }
        // After stop the source must be opened again; start does nothing until a new onPrepared.
        ready = false;
    }

    public void seekTo(int position) {
        if (mediaPlayer != null && ready) {
            mediaPlayer.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && ready && mediaPlayer.isPlaying();
    }

    public boolean isReady() {
        return ready;
    }

    public int getDuration() {
        return mediaPlayer != null && ready ? mediaPlayer.getDuration() : 0;
    }

    public void setDisplay(SurfaceHolder holder) {
        this.display = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        ready = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        ready = true;
        // A successful prepare resets the count, so a later error on the same source gets a fresh
        // retry.
        retries = 0;
        start();
        if (callback != null) {
            callback.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        if (callback != null) {
            callback.onCompletion();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callback != null) {
            callback.onBufferingUpdate(percent);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ready = false;
        handler.removeCallbacks(progressTask);
        if (callback != null) {
            if (retries < 1) {
                retries++;
                callback.onRetry();
            } else {
                callback.onError(what);
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }
}
