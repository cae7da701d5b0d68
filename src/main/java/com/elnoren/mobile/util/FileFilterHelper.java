package com.elnoren.mobile.util;

import android.app.Activity;
import android.widget.Button;

/**
 * Without a search screen hosting a picker, the picker's selected count goes on its title bar's
 * right (done) button, as {@link SelectCountHelper} shows it.
 */
public class FileFilterHelper {

    public static void showPopup(Activity activity, Button button, int count) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SelectCountHelper.updateButton(activity, button, count);
    }
}
