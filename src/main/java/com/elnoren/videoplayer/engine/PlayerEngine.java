/*
 * Holds one Android MediaPlayer at a time. prepare releases the previous player, builds a new one
 * and stores it in mediaPlayer, and every callback it registers forwards to listener only while
 * that player is still the current one. The prepared flag is cleared on release and set in
 * onPrepared, and it gates the playback controls and queries, which do nothing or return 0 until
 * then. Speed and surface are kept in fields, so values set before a player exists or is prepared
 * still reach it later. Only the engine held in the static instance tells its listener
 * onCompletion when released.
 */
package com.elnoren.videoplayer.engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import com.elnoren.videoplayer.base.listener.PlayerCallback;

import java.io.File;
import java.util.Map;

/**
 * The player's decoder: one shared {@link MediaPlayer} session that the player views attach to. A
 * clarity switch prepares the new address on a temporary engine ({@link #newTempInstance}) and makes it
 * the shared one ({@link #changeInstance}) once it plays at the old position. Callbacks arrive on the
 * thread that prepared the engine (the main thread).
 */
public class PlayerEngine implements EngineSession {

    /**
     * The shared engine. getInstance creates it lazily and changeInstance replaces it.
     */
    private static PlayerEngine instance;

    private Context context;
    private MediaPlayer mediaPlayer;
    private PlayerCallback listener;
    private PlayerCallback lastListener;
    private Surface surface;
    /**
     * Kept so that a speed given before preparation is applied by applySpeed once onPrepared runs.
     */
    private float speed = 1.0f;
    /**
     * False from releasePlayer until the current player's onPrepared. While false, start, pause
     * and seekTo do nothing and the getters return 0 or false.
     */
    private boolean prepared;

    /**
     * Synchronized so that two first calls racing each other still create a single engine.
     */
    public static synchronized PlayerEngine getInstance() {
        if (instance == null) {
            instance = new PlayerEngine();
        }
        return instance;
    }

    /** A separate engine reporting to the given callback; it does not replace the shared one. */
    public static PlayerEngine newTempInstance(PlayerCallback callback) {
        // The temporary engine gets no context, so until initContext is called its prepare takes
        // the plain-address branch, which sends no headers. Because it is not the instance, its
        // releaseMediaPlayer stays silent.
        PlayerEngine engine = new PlayerEngine();
        engine.listener = callback;
        return engine;
    }

    /**
     * Only swaps the reference. The engine it replaces keeps its own MediaPlayer and listener.
     */
    public static synchronized void changeInstance(PlayerEngine engine) {
        instance = engine;
    }

    public void initContext(Context context) {
        this.context = context;
    }

    /**
     * Opens the address (the cache file instead when playing locally and it exists) and prepares it
     * asynchronously; the listener's onPrepared follows. Any previous media is released first.
     */
    public void prepare(String url, Map<String, String> headers, boolean looping, float speed,
                        boolean local, File cacheFile, String overrideExtension) {
        // Releasing first nulls mediaPlayer, so late events from the old player fail the identity
        // checks below.
        releasePlayer();
        this.speed = speed;
        final MediaPlayer player = new MediaPlayer();
        // Stored before setDataSource, so a failed source leaves this unprepared player current
        // until the next prepare or release frees it.
        mediaPlayer = player;
        try {
            // Source order: an existing cache file when playing locally, then a Uri with headers
            // if a context was set, else the raw address string. For example, local=true with a
            // missing cache file falls through to the Uri branch.
            if (local && cacheFile != null && cacheFile.exists()) {
                player.setDataSource(cacheFile.getAbsolutePath());
            } else if (context != null) {
                player.setDataSource(context, Uri.parse(url), headers);
            } else {
                player.setDataSource(url);
            }
        } catch (Exception e) {
            // Reported synchronously, before prepare returns. prepared stays false, so the
            // controls stay inert.
            notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        player.setLooping(looping);
        // Attaches a surface that setDisplay stored before this player existed.
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A player replaced by a later prepare may still finish preparing; its result is
                // dropped here.
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                // The stored speed is applied before the listener hears onPrepared, so the view
                // starts at that speed.
                applySpeed();
                if (listener != null) {
                    listener.onPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer && listener != null) {
                    listener.onAutoCompletion();
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == mediaPlayer && listener != null) {
                    listener.onBufferingUpdate(percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mp == mediaPlayer && listener != null) {
                    listener.onSeekComplete();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    notifyError(what, extra);
                }
                // Returning true marks the error handled, so MediaPlayer does not also fire the
                // completion listener and report an end of media.
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer && listener != null) {
                    listener.onInfo(what, extra);
                }
                return false;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mp == mediaPlayer && listener != null) {
                    listener.onVideoSizeChanged();
                }
            }
        });
        player.prepareAsync();
    }

    private void notifyError(int what, int extra) {
        if (listener != null) {
            listener.onError(what, extra);
        }
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(long position) {
        if (mediaPlayer != null && prepared) {
            // MediaPlayer takes an int of milliseconds, so positions beyond the int range wrap.
            mediaPlayer.seekTo((int) position);
        }
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    /** The video's size in pixels; 0 until the player knows it. */
    public int getVideoWidth() {
        return mediaPlayer != null && prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mediaPlayer != null && prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    /** Plays faster or slower (from Android 6; earlier systems keep the normal speed). */
    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        // Below Android 6 the speed is only stored. It never reaches the player.
        if (mediaPlayer != null && prepared && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean paused = !mediaPlayer.isPlaying();
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            // Setting a speed starts a paused player; it stays paused.
            if (paused && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void setDisplay(Surface surface) {
        // A null surface is passed through as well, which detaches the display from the player.
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public PlayerCallback getListener() {
        return listener;
    }

    @Override
    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    @Override
    public PlayerCallback getLastListener() {
        return lastListener;
    }

    @Override
    public void setLastListener(PlayerCallback lastListener) {
        this.lastListener = lastListener;
    }

    private void releasePlayer() {
        // Cleared before the release, so controls called afterwards do nothing.
        prepared = false;
        if (mediaPlayer != null) {
            MediaPlayer old = mediaPlayer;
            // Nulled before release(), so any callback fired while releasing fails the identity
            // checks.
            mediaPlayer = null;
            old.release();
        }
    }

    /** Releases the media; the listening view is told its playback ended. */
    @Override
    public void releaseMediaPlayer() {
        releasePlayer();
        PlayerCallback current = listener;
        // The listener is captured but not cleared, so a later prepare still reports to it.
        // Temporary or replaced engines skip onCompletion.
        if (current != null && this == instance) {
            current.onCompletion();
        }
    }
}
