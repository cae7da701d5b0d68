package com.elnoren.mobile.study.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * The overlay (draw over other apps) permission that floating players and windows need: whether
 * the app holds it, and the system settings page where the user grants it.
 */
public class PermissionUtils {

    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasOverlayPermission(Activity activity) {
        return hasOverlayPermission((Context) activity);
    }

    public static boolean canDrawOverlays(Context context) {
        return hasOverlayPermission(context);
    }

    public static boolean canDrawOverlays(Activity activity) {
        return hasOverlayPermission((Context) activity);
    }

    /**
     * True when the permission is held; otherwise opens the settings page to grant it and returns
     * false.
     */
    public static boolean checkPermission(Activity activity) {
        if (hasOverlayPermission(activity)) {
            return true;
        }
        openSettings(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        return false;
    }

    /** Opens the system settings page of the given action for this app. */
    public static void openSettings(Activity activity, String action) {
        activity.startActivity(settingsIntent(activity, action));
    }

    public static void openSettings(Fragment fragment, String action) {
        if (fragment.getContext() != null) {
            fragment.startActivity(settingsIntent(fragment.getContext(), action));
        }
    }

    public static void openSettingsAction(Activity activity, String action) {
        openSettings(activity, action);
    }

    public static void openSettingsAction(Fragment fragment, String action) {
        openSettings(fragment, action);
    }

    public static void requestPermission(Activity activity, String action) {
        openSettings(activity, action);
    }

    public static void requestPermission(Fragment fragment, String action) {
        openSettings(fragment, action);
    }

    private static Intent settingsIntent(Context context, String action) {
        return new Intent(action, Uri.parse("package:" + context.getPackageName()));
    }
}
