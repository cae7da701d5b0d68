package com.elnoren.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Asks for a permission from a fragment. A permission held already is reported granted at once;
 * otherwise the user is asked (the drawing-over-apps permission in the system settings, others
 * through the system dialog, whose answer reaches the fragment's onRequestPermissionsResult with
 * the request code) and the listener hears it denied for now.
 */
public class PermissionHelper {

    public static final String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";

    public interface PermissionListener {
        void onGranted(String permission);

        void onDenied(String permission);
    }

    public static boolean isGranted(Context context, String permission) {
        if (SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void request(Fragment fragment, String permission, String rationale, int requestCode,
                               PermissionListener listener) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        if (isGranted(context, permission)) {
            if (listener != null) {
                listener.onGranted(permission);
            }
            return;
        }
        if (rationale != null) {
            Toast.makeText(context, rationale, Toast.LENGTH_LONG).show();
        }
        if (SYSTEM_ALERT_WINDOW.equals(permission)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
        if (listener != null) {
            listener.onDenied(permission);
        }
    }
}
