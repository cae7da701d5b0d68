/*
 * Static helpers that route voice-call audio to the speaker at maximum volume and later turn the
 * speaker off again. The previous call volume is kept in a static field between the two calls.
 */
package com.elnoren.mobile.meeting;

import android.content.Context;
import android.media.AudioManager;

/**
 * 切换音频输出设备的辅助类
 *
 * 进入通信模式的时候，将手机切换成外放并调到最大通话音量
 * 退出的时候，关闭外放并还原之前的通话音量
 */
public class AudioRouteHelper {

    /**
     * Holds one value for the whole process and is shared by both methods. Enable overwrites it on
     * every call, even when the speaker is already on.
     */
    static int savedVolume;

    /**
     * 开启通信模式
     */
    public static void enableSpeakerphone(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // The speaker is switched and the volume raised only when the speaker was off.
            // Otherwise only the mode and the saved volume change.
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                // Flags of 0 change the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭外放并还原通话音量
     */
    public static void restoreSpeakerphone(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return;
            }
            // Speaker and volume are restored only if the speaker is still on; the mode set by
            // enable is always reset to normal.
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        savedVolume,
                        0);
            }
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
