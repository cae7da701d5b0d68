/*
 * Shows short toasts through the application context rather than the caller's; a null context or
 * text shows nothing, and the two Message methods only forward to show.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the reader, from a text or a string resource.
 */
public class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            // The resource overload looks up the string and then goes through the text overload,
            // so the null checks apply once more there.
            show(context, context.getString(resId));
        }
    }

    public static void showMessage(Context context, String message) {
        show(context, message);
    }

    public static void showMessageRes(Context context, int resId) {
        show(context, resId);
    }
}
