package com.gartetor.widget.popup;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Another name of {@link PopupWindowHelper}, with the names its callers use.
 */
public class PopupHelper extends PopupWindowHelper {

    /** Shows popupWindow below anchor, filling the rest of the screen. */
    public static void show(Activity activity, View anchor, PopupWindow popupWindow) {
        showBelow(activity, anchor, popupWindow);
    }

    /** Same as {@link #show(Activity, View, PopupWindow)}. */
    public static void showAnchored(Activity activity, View anchor, PopupWindow popupWindow) {
        showBelow(activity, anchor, popupWindow);
    }
}
