package com.elnoren.mobile.util;

import android.content.Context;

/**
 * Opens web links in the app's web viewer, as {@link ResourceManager#openUrl}.
 */
public class UrlOpener {

    public static void open(Context context, String url) {
        ResourceManager.openUrl(context, url);
    }
}
