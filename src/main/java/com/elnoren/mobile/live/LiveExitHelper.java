package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Float-window permission checks and leaving a running live session.
 */
public class LiveExitHelper {

    private static volatile boolean inLive;

    /**
     * True when the app may draw overlay windows (always below Android M).
     */
    public static boolean hasFloatPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen that grants the overlay permission to this app.
     */
    public static void requestFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A float window is started only when the user keeps the float view on and the overlay
     * permission is granted.
     */
    public static boolean canStartFloatView(Context context) {
        return LiveLauncher.isFloatViewOpen(context) && hasFloatPermission(context);
    }

    /**
     * True while the full-screen live screen is open.
     */
    public static boolean isInLive(Context context) {
        return inLive;
    }

    /**
     * Set by the live screen while it exists.
     */
    public static void setInLive(boolean value) {
        inLive = value;
    }

    /**
     * Ends the running live session: stops the player, removes the float windows with their
     * service and clears the session state.
     */
    public static void exitLive(Context context) {
        LivePlayerManager manager = LivePlayerManager.getInstance();
        if (manager.hasPlayer()) {
            manager.release();
        }
        Context appContext = context.getApplicationContext();
        appContext.stopService(new Intent(appContext, LiveService.class));
        LiveStateManager.setLiveActive(false);
        LiveStateManager.resetLiveType();
        LiveStateChecker.setLiveActive(false);
        LiveStateChecker.clearState();
    }
}
