/*
 * Wraps one shared KSYMediaPlayer that plays a URL and retries by itself. initPlayer builds the
 * player once, registers this object for all of its callbacks and records the URL. play resets the
 * player, sets the source and prepares it asynchronously, and onPrepared then starts playback.
 * Errors, and info code 40020, reload the player's current data source. release drops the player,
 * so a later initPlayer builds a new one. Until initPlayer has run, every control method does
 * nothing.
 */
package com.elnoren.mobile.live.voicelive;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

public class VoicePlayer implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener {

    private KSYMediaPlayer player;
    /**
     * The last URL given to initPlayer, read by isSameUrl; play does not update it.
     */
    private String url;

    private VoicePlayer() {

    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, with class
     * initialisation guarding concurrent first calls.
     */
    public static VoicePlayer getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The URL is replaced on every call, but the player and its buffer and timeout settings are
     * created only while player is null, so later contexts are ignored.
     */
    public void initPlayer(Context context, String url) {
        this.url = url;
        if (player == null) {
            KSYMediaPlayer.Builder builder = new KSYMediaPlayer.Builder(context.getApplicationContext());
            player = builder.build();
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnInfoListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);

            player.setScreenOnWhilePlaying(true);
            player.setBufferTimeMax(3);
            player.setTimeout(20, 30);
        }
    }

    /**
     * Null or empty URLs are ignored. reset clears the previous source so the same player can load
     * a new one.
     */
    public void play(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        try {
            if (player != null) {
                player.reset();
                player.setDataSource(videoUrl);
                // Playback does not start here; onPrepared starts it once preparation finishes.
                player.prepareAsync();
            }
        } catch (Exception e) {
            // A failure from setDataSource or prepareAsync is only printed, leaving the player in
            // its reset state.
            e.printStackTrace();
        }
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            // After this, every control call is a no-op until initPlayer builds a new player.
            player = null;
        }
    }

    /**
     * Both null gives true; a stored URL is compared with equals, so stored "a" against null gives
     * false; no stored URL and a non-null argument gives false.
     */
    public boolean isSameUrl(String url) {
        if (this.url == null && url == null) {
            return true;
        }
        if (this.url != null) {
            return this.url.equals(url);
        }
        return false;
    }

    public void setMuted(boolean mute) {
        if (player != null) {
            // Volume 0 or 1 on both channels, so unmuting restores full volume rather than any
            // earlier level.
            player.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // The switch only chooses the log message; every error code goes on to the reload below.
        switch (what) {
            case -1004:
                Log.e("live_tag", "网络连接超时" + what + ",extra:" + extra);
                break;
            case KSYMediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.e("live_tag", "OnErrorListener, Error Unknown:" + what + ",extra:" + extra);
                break;
            default:
                Log.e("live_tag", "OnErrorListener, Error:" + what + ",extra:" + extra);
        }
        if (player != null) {
            // Reloads the player's own data source, which is the URL last passed to play, not
            // necessarily the stored url field.
            player.reload(player.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
        // Returning false reports the error as not handled to the player.
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            case KSYMediaPlayer.MEDIA_INFO_BUFFERING_START:
                Log.d("live_tag", "Buffering Start.");
                break;
            case KSYMediaPlayer.MEDIA_INFO_BUFFERING_END:
                Log.d("live_tag", "Buffering End.");
                break;
            // This info code triggers the same reload as onError; other codes are only logged.
            case 40020:
                Log.d("live_tag", "reload video");
                if (player != null) {
                    player.reload(player.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                }
                break;
            case 50001:
                Log.d("live_tag", "Succeed to reload video.");
                return false;
        }
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        Log.d("live_tag", "onPrepared()");
        if (player != null) {
            // The same scaling mode is applied again in onVideoSizeChanged.
            player.setVideoScalingMode(2);
            player.start();
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        Log.e("live_tag", "onSeekComplete()");
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {
        Log.d("live_tag", "onVideoSizeChanged()");
        if (player != null) {
            player.setVideoScalingMode(2);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

    }

    private static class SingletonHolder {
        private static final VoicePlayer instance = new VoicePlayer();
    }
}
