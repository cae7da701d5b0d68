package com.elnoren.mobile.util;

import android.content.Context;

/**
 * Opens web links in the app's web viewer, as {@link ResourceManager#openUrl}.
 */
public class WebUrlHelper {

    public static void openUrl(Context context, String url) {
        ResourceManager.openUrl(context, url);
    }
}
