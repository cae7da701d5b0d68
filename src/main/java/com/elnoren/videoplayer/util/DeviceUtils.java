package com.elnoren.videoplayer.util;

import android.content.res.Configuration;
import android.content.res.Resources;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** 1 while the device's screen stands upright (portrait), 0 otherwise. */
    public static int getScreenType() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
    }
}
