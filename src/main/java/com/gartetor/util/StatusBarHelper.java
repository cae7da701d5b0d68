/*
 * Reports the status bar height for a context by passing the call to DensityUtils.
 */
package com.gartetor.util;

import android.content.Context;

/**
 * Status bar facts.
 */
public class StatusBarHelper {

    private StatusBarHelper() {
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtils.getStatusBarHeight(context);
    }
}
