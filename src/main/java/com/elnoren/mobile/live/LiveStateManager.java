/*
 * Holds process-wide static state: whether a live session is active and which type it is, with -1
 * meaning no type. Callers set and reset both values. The many query and tip methods are aliases
 * that read the same two fields or call showLiveStateToast.
 */
package com.elnoren.mobile.live;

import android.content.Context;

import com.gartetor.util.ToastUtils2;

public class LiveStateManager {

    public static final int TYPE_PLAY = 0;
    public static final int TYPE_REPLAY = 1;
    public static final int TYPE_PUSH = 2;

    /**
     * Set independently of liveType and not kept in step with it, so resetLiveType leaves this
     * flag unchanged.
     */
    private static boolean liveActive = false;
    private static int liveType = -1;

    public static boolean isLiveActive() {
        return liveActive;
    }

    public static void setLiveActive(boolean liveActive) {
        LiveStateManager.liveActive = liveActive;
    }

    public static int getLiveType() {
        return liveType;
    }

    public static void setLiveType(int liveType) {
        LiveStateManager.liveType = liveType;
    }

    public static void resetLiveType() {
        liveType = -1;
    }

    public static void showLiveStateToast(Context context) {
        Context ctx = context.getApplicationContext();
        // Types 0, 1 and 2 get the message asking the user to close the ongoing live first. Any
        // other value, including the reset value -1, gets the message that the live type is wrong.
        if (liveType == TYPE_PLAY || liveType == TYPE_REPLAY || liveType == TYPE_PUSH) {
            ToastUtils2.showToast(ctx, "您有正在进行的直播，请先关闭");
        } else {
            ToastUtils2.showToast(ctx, "直播类型不正确");
        }
    }

    /*
     * Callers across the tree ask the same state under these names. The player float window sets
     * type 1 and the replay float window type 2.
     */
    public static boolean isLiving() {
        return liveActive;
    }

    public static boolean isPlaying() {
        return liveActive;
    }

    public static boolean isInLive() {
        return liveActive;
    }

    public static boolean isLiveRunning() {
        return liveActive;
    }

    public static int getLiveMode() {
        return liveType;
    }

    public static int getState() {
        return liveType;
    }

    public static int getLiveRole() {
        return liveType;
    }

    public static int getRunningType() {
        return liveType;
    }

    public static int getLiveState() {
        return liveType;
    }

    public static void showLivingTip(Context context) {
        showLiveStateToast(context);
    }

    public static void showLivingTips(Context context) {
        showLiveStateToast(context);
    }

    public static void showLiveTip(Context context) {
        showLiveStateToast(context);
    }

    public static void showInLiveTip(Context context) {
        showLiveStateToast(context);
    }

    public static void showRunningTip(Context context) {
        showLiveStateToast(context);
    }
}
