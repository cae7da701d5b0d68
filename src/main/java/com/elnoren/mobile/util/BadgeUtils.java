package com.elnoren.mobile.util;

import android.app.Activity;
import android.widget.Button;

/**
 * The selected count on the done button of search screens, as {@link SelectCountHelper}.
 */
public class BadgeUtils {

    public static void updateSelectedCount(Activity activity, Button button, int count) {
        SelectCountHelper.updateButton(activity, button, count);
    }
}
