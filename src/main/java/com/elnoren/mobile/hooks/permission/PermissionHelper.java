package com.elnoren.mobile.hooks.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elnoren.mobile.R;

/**
 * Decides whether the recorder may ask for its permissions (storage and microphone) through the
 * system dialog. Once the user has refused them for good, the system dialog no longer shows, so
 * the helper's own flow explains this and offers the app's settings page instead.
 */
public class PermissionHelper {

    private static final String PREFS_NAME = "permission_helper";
    private static final String KEY_ASKED_PREFIX = "asked_";

    private static final String[] RECORD_PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};

    private static PermissionHelper instance;

    public interface PermissionResultCallback {
        void onResult(boolean result);
    }

    public static synchronized PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    private PermissionHelper() {
    }

    /**
     * True when every permission is granted or the system dialog can still be shown for the
     * missing ones. A permission counts as refused for good when it was asked before, is not
     * granted, and the system no longer wants a rationale shown for it.
     */
    public boolean hasPermission(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (String permission : RECORD_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            boolean asked = prefs.getBoolean(KEY_ASKED_PREFIX + permission, false);
            if (asked && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        // The caller asks through the system dialog right after this answer.
        SharedPreferences.Editor editor = prefs.edit();
        for (String permission : RECORD_PERMISSIONS) {
            editor.putBoolean(KEY_ASKED_PREFIX + permission, true);
        }
        editor.apply();
        return true;
    }

    public boolean canRequest(Activity activity) {
        return hasPermission(activity);
    }

    /**
     * Explains that the permissions are refused and offers the app's settings page. The callback
     * gets true only when the user chose to open the settings; the permissions are not granted
     * yet at that point.
     */
    public void requestPermission(final Activity activity, final PermissionResultCallback callback) {
        if (activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_helper_record_denied)
                .setNegativeButton(R.string.permission_helper_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                })
                .setPositiveButton(R.string.permission_helper_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void requestAuthorization(Activity activity, PermissionResultCallback callback) {
        requestPermission(activity, callback);
    }
}
