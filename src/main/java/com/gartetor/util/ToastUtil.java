/*
 * Shows toasts from a string or a string resource. Every public method funnels into one private
 * helper, which picks the duration and drops the call when the context is null or the text is null
 * or empty.
 */
package com.gartetor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts; nothing is shown for a null context or empty text.
 */
public class ToastUtil {

    private ToastUtil() {
    }

    private static void toast(Context context, CharSequence text, int duration) {
        // Null or empty text returns early, so no blank toast appears.
        if (context == null || StringUtils.isEmpty(text)) {
            return;
        }
        // The application context is used when there is one; otherwise the given context is used.
        Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                text, duration).show();
    }

    public static void show(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            // The context is checked before getString, since resolving the resource needs it.
            toast(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showShort(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessageRes(Context context, int resId) {
        show(context, resId);
    }
}
