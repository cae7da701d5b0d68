package com.elnoren.library.app;

import android.app.Activity;

/**
 * Told by AppManager when the app comes to the foreground (its first activity starts) and when it
 * goes to the background (its last started activity stops).
 */
public interface AppLifecycleListener {

    void onAppForeground(Activity activity);

    void onAppBackground(Activity activity);
}
