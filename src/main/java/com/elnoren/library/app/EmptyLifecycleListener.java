package com.elnoren.library.app;

import android.app.Activity;

/**
 * AppLifecycleListener with empty bodies, so a caller overrides only what it needs.
 */
public class EmptyLifecycleListener implements AppLifecycleListener {

    @Override
    public void onAppForeground(Activity activity) {
    }

    @Override
    public void onAppBackground(Activity activity) {
    }
}
