package com.elnoren.core;

import android.app.Application;
import android.content.Context;

import com.elnoren.library.app.AppManager;

/**
 * Holds the application context for code that has no context of its own. BaseApplication sets it
 * first thing in onCreate; the Application is handed on to AppManager so it tracks activities from
 * the start.
 */
public class AppContextHolder {

    private static Context sContext;

    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
        if (sContext instanceof Application) {
            AppManager.getInstance().init((Application) sContext);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static String getString(int resId) {
        return sContext.getString(resId);
    }
}
