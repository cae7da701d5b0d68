/*
 * Shows toasts built from a custom layout. Every showText overload ends in the four-argument form,
 * which can skip null or empty messages. That form catches any throwable raised while creating or
 * showing the toast and prints its stack trace. createToast inflates the layout, fills in the
 * message, places the toast at the bottom offset 36dp upward, and picks the duration.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.library.R;
import com.elnoren.library.util.DensityUtil;

public class Toaster {

    private Toaster() {
    }

    /**
     * The string is resolved before the try, so a bad id throws to the caller.
     */
    public static void showText(Context context, int resId) {
        showText(context, context.getString(resId), Toast.LENGTH_SHORT, false);
    }

    public static void showText(Context context, CharSequence message) {
        showText(context, message, Toast.LENGTH_SHORT, false);
    }

    public static void showText(Context context, CharSequence message, int duration) {
        showText(context, message, duration, false);
    }

    public static void showText(Context context, CharSequence message, int duration, boolean skipNull) {
        if (skipNull && (message == null || message.length() == 0)) {
            return;
        }
        try {
            Toast toast = createToast(context, message, duration);
            toast.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static Toast createToast(Context context, CharSequence message, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.cl_transient_notification, null);
        TextView tv = v.findViewById(R.id.message);
        tv.setText(message);
        Toast toast = new Toast(context);
        toast.setView(v);
        toast.setGravity(Gravity.BOTTOM, 0, DensityUtil.dp2px(context, 36));
        // Durations other than the two Toast constants fall back to short; for example, 5000
        // becomes LENGTH_SHORT.
        toast.setDuration(duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG ? duration : Toast.LENGTH_SHORT);
        return toast;
    }
}
