/*
 * Static helpers that raise and silence an alert by vibration or a looping ringtone. Each
 * vibration helper looks up the vibrator service on every call and does nothing when the device
 * has none. playRingtone and stopRingtone share the static player, so stopRingtone acts only on
 * the player from the latest playRingtone call.
 */
package com.elnoren.mobile.wifi.location;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

public class AlertPlayer {
    private static final String TAG = AlertPlayer.class.getSimpleName();

    /**
     * Set by playRingtone and cleared by stopRingtone; null means no ringtone is being tracked.
     */
    private static MediaPlayer player;

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if ((vibrator != null) && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void vibratePattern(Context context, long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if ((vibrator != null) && vibrator.hasVibrator()) {
            vibrator.vibrate(pattern, repeat);
        }
    }

    public static void vibrateDefault(Context context) {
        // Vibrator patterns start with a delay and then alternate on and off times: wait 1 s,
        // vibrate 1 s, pause 1 s, vibrate 1 s. The -1 plays it once without repeating.
        vibratePattern(context, new long[]{1000L, 1000L, 1000L, 1000L}, -1);
    }

    public static void cancelVibration(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if ((vibrator != null) && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    public static void playRingtone(Context context) {
        try {
            Uri _Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

            player = new MediaPlayer();
            player.setDataSource(context, _Uri);
            player.setAudioStreamType(AudioManager.STREAM_RING);
            // Looping keeps the ringtone sounding until stopRingtone is called.
            player.setLooping(true);  
            // prepare blocks until the source is ready. A failure here or above is only logged,
            // and no sound plays.
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    public static void stopRingtone() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                player.release();
            }
            player = null;
        }
    }
}
