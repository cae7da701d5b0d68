/*
 * Keeps one app-wide floating web window, together with the URL it opens. The window shows while
 * the app is in the foreground and hides when it goes to the background. show() stores the
 * application context and URL, registers a lifecycle listener with AppManager, creates and
 * attaches the window on first use and makes a click open the URL in a web page when the URL is
 * not blank. dismiss() removes the window, unregisters the listener and clears the shared
 * instance, so getInstance() afterwards returns a fresh manager.
 */
package com.elnoren.fanya;

import android.app.Activity;
import android.content.Context;

import com.elnoren.fanya.aphone.view.WebFloatWindow;
import com.elnoren.library.app.AppLifecycleListener;
import com.elnoren.library.app.AppManager;
import com.elnoren.library.app.EmptyLifecycleListener;
import com.elnoren.mobile.study.launcher.WebPageLauncher;
import com.gartetor.util.StringUtils;

/**
 * 网页悬浮窗的显示与隐藏
 */
public class WebFloatManager {

    private Context context;
    private WebFloatWindow floatWindow;
    private String openUrl = null;
    private int mode = 0;
    private static WebFloatManager instance;

    public static WebFloatManager getInstance() {
        if (instance == null) {
            synchronized (WebFloatManager.class) {
                if (instance == null) {
                    instance = new WebFloatManager();
                }
            }
        }
        return instance;
    }

    public void show(Context context, String openUrl, int mode, int flag) {
        // The application context is kept so the singleton does not hold the calling activity.
        this.context = context.getApplicationContext();
        this.mode = mode;
        this.openUrl = openUrl;
        AppManager.getInstance().addLifecycleListener(activityListener);
        if (floatWindow == null) {
            floatWindow = new WebFloatWindow(this.context);
            // flag reaches attach() only when the window is created; if a window already exists, a
            // different flag passed to show() has no effect.
            floatWindow.attach(true, flag);
            floatWindow.show();
        } else {
            floatWindow.show();
        }
        // Replaced on each show(); the URL is read at click time, so the window always opens the
        // URL from the most recent show().
        floatWindow.setOnClickListener(new WebFloatWindow.ClickListener() {
            @Override
            public void onClick() {
                if (!StringUtils.isBlank(WebFloatManager.this.openUrl)) {
                    openCourse();
                }
            }
        });
    }

    private void openCourse() {
        WebPageLauncher.openWebPage(context, null, openUrl);
    }

    /**
     * The listener is unregistered only when a window was present; the instance is dropped either
     * way.
     */
    public void dismiss() {
        if (floatWindow != null) {
            floatWindow.remove();
            floatWindow = null;
            AppManager.getInstance().removeLifecycleListener(activityListener);
        }
        instance = null;
    }

    private AppLifecycleListener activityListener = new EmptyLifecycleListener() {
        @Override
        public void onAppForeground(Activity activity) {
            if (floatWindow != null) {
                floatWindow.show();
            }
        }

        @Override
        public void onAppBackground(Activity activity) {
            if (floatWindow != null) {
                floatWindow.hide();
            }
        }
    };
}
