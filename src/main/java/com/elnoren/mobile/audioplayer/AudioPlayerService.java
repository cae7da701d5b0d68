/*
 * Keeps at most one MediaPlayer at a time. A start intent sent by play releases the current
 * player, builds a new one and prepares the data source asynchronously. When preparation finishes,
 * the service seeks to the requested position, reports the initial progress, starts playback and
 * begins a one-second progress tick. Bound callers control the same player with pause, resume,
 * seekTo and stop, and the prepared flag makes those controls and the getters do nothing before
 * preparation or after release. State changes go to the PlaybackCallbacks and failures to the
 * PlayerErrorListener.
 */
package com.elnoren.mobile.audioplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * The global audio player's service: one MediaPlayer that plays the Audio the manager hands it
 * (its data is the URL or path), reports start, pause, stop, progress and completion through
 * PlaybackCallbacks and errors through PlayerErrorListener. AudioPlayerManager binds it and starts
 * each item with {@link #play(Context, Audio, int)}.
 */
public class AudioPlayerService extends Service {

    public static final String ACTION_PLAY = "com.elnoren.mobile.audioplayer.action.PLAY";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_POSITION = "position";

    /** Progress is reported this often while playing, in milliseconds. */
    private static final long PROGRESS_INTERVAL = 1000;

    /**
     * onBind returns this binder, so a bound client reaches this instance through getService.
     */
    private final AudioBinder binder = new AudioBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlaybackCallbacks playbackCallbacks;
    private PlayerErrorListener errorListener;
    private boolean prepared;
    private boolean paused;
    /**
     * A value of -1 means no start position; onPrepared seeks only for values above 0 and below
     * the duration.
     */
    private int startPosition = -1;

    /**
     * The ticker reposts itself only while the player is still playing, so a pause, completion or
     * release ends the loop.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                if (playbackCallbacks != null) {
                    playbackCallbacks.onProgressUpdate(false, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * Plays the audio through the service, from position (milliseconds) when it is above 0.
     */
    public static void play(Context context, Audio audio, int position) {
        Intent intent = new Intent(context.getApplicationContext(), AudioPlayerService.class);
        intent.setAction(ACTION_PLAY);
        intent.putExtra(EXTRA_TITLE, audio.getTitle());
        intent.putExtra(EXTRA_DATA, audio.getData());
        intent.putExtra(EXTRA_POSITION, position);
        context.getApplicationContext().startService(intent);
    }

    public class AudioBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, or a null intent, starts nothing.
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            start(intent.getStringExtra(EXTRA_DATA), intent.getIntExtra(EXTRA_POSITION, -1));
        }
        // If the process is killed, the system does not re-create the service to replay this
        // command.
        return START_NOT_STICKY;
    }

    private void start(String data, int position) {
        // Passing false means replacing an item does not send onStop for the old one; stop() does
        // send it.
        releasePlayer(false);
        startPosition = position;
        paused = false;
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // For example, a start position of 30,000 on a 180,000 ms item seeks to 30 s,
                // while 200,000 or -1 plays from the beginning.
                if (startPosition > 0 && startPosition < mp.getDuration()) {
                    mp.seekTo(startPosition);
                }
                // onProgressInit comes before mp.start and onStart, so listeners get the duration
                // before the item is reported as playing.
                if (playbackCallbacks != null) {
                    playbackCallbacks.onProgressInit(mp.getCurrentPosition(), mp.getDuration());
                }
                mp.start();
                if (playbackCallbacks != null) {
                    playbackCallbacks.onStart();
                }
                // Removing the ticker first keeps a single tick pending.
                handler.removeCallbacks(progressTicker);
                handler.postDelayed(progressTicker, PROGRESS_INTERVAL);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTicker);
                if (playbackCallbacks != null) {
                    playbackCallbacks.onCompletion();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(progressTicker);
                // Returning false makes MediaPlayer call the completion listener next. So with no
                // error listener, or one that returns false, onCompletion also fires.
                return errorListener != null && errorListener.onMediaError(what, extra);
            }
        });
        try {
            mediaPlayer.setDataSource(data);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(e);
            }
        }
    }

    public void setPlaybackCallbacks(PlaybackCallbacks playbackCallbacks) {
        this.playbackCallbacks = playbackCallbacks;
    }

    public void setErrorListener(PlayerErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public boolean isPaused() {
        // paused is set only by pause, so this reads false for an item that finished rather than
        // paused.
        return mediaPlayer != null && prepared && paused;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            handler.removeCallbacks(progressTicker);
            if (playbackCallbacks != null) {
                playbackCallbacks.onPause();
            }
        }
    }

    public void resume() {
        if (mediaPlayer != null && prepared && paused) {
            mediaPlayer.start();
            paused = false;
            if (playbackCallbacks != null) {
                playbackCallbacks.onStart();
            }
            handler.removeCallbacks(progressTicker);
            handler.postDelayed(progressTicker, PROGRESS_INTERVAL);
        }
    }

    public void stop() {
        releasePlayer(true);
    }

    public void seekTo(int position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position);
            if (playbackCallbacks != null) {
                // The requested position is reported rather than read back, because MediaPlayer
                // finishes seeking asynchronously.
                playbackCallbacks.onProgressUpdate(true, position, mediaPlayer.getDuration());
            }
        }
    }

    /**
     * The position in milliseconds, or 0 when nothing is prepared.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * onStartCommand's start and onDestroy pass false, and only stop() passes true.
     */
    private void releasePlayer(boolean notify) {
        handler.removeCallbacks(progressTicker);
        if (mediaPlayer != null) {
            // onStop is told while the position can still be read.
            if (notify && playbackCallbacks != null) {
                playbackCallbacks.onStop();
            }
            try {
                // Whatever stop throws here, release still runs afterwards.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The flags are reset even when no player exists, so isPaused and isPlaying read false
        // afterwards.
        prepared = false;
        paused = false;
    }

    @Override
    public void onDestroy() {
        releasePlayer(false);
        super.onDestroy();
    }
}
