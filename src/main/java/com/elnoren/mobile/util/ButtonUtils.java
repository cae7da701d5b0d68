package com.elnoren.mobile.util;

import android.app.Activity;
import android.widget.Button;

/**
 * The done button of pickers, as {@link SelectCountHelper}.
 */
public class ButtonUtils {

    public static void setButtonState(Activity activity, Button button, int count) {
        SelectCountHelper.updateButton(activity, button, count);
    }
}
