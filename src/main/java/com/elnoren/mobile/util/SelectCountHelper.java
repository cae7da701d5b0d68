package com.elnoren.mobile.util;

import android.app.Activity;
import android.widget.Button;

/**
 * Shows how many items are selected on a done button: "完成(3)" in blue and clickable, or a grey
 * "完成" that takes no clicks when none is selected.
 */
public class SelectCountHelper {

    public static final String DONE = "完成";

    public static void updateButton(Activity activity, Button button, int count) {
        if (button == null) {
            return;
        }
        if (count > 0) {
            button.setText(DONE + "(" + count + ")");
            button.setTextColor(0xFF0099FF);
            button.setClickable(true);
        } else {
            button.setText(DONE);
            button.setTextColor(0xFF999999);
            button.setClickable(false);
        }
    }

    public static void showSelectCount(Activity activity, Button button, int count) {
        updateButton(activity, button, count);
    }
}
