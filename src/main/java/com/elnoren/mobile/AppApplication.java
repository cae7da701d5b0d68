package com.elnoren.mobile;

import android.view.WindowManager;

import com.elnoren.core.BaseApplication;

import roboguice.RoboGuice;

/**
 * The application: the shared start-up of BaseApplication plus what the app's screens ask of it.
 */
public class AppApplication extends BaseApplication {

    /**
     * Set until the prompt for topics with many pictures has been shown once (TopicManager clears it).
     */
    public static boolean enabled = true;

    /**
     * One set of window parameters for the floating call view, changed in place by its users.
     */
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    @Override
    public void onCreate() {
        // The Robo* activities inject without a generated annotation database.
        RoboGuice.setUseAnnotationDatabases(false);
        super.onCreate();
    }

    /**
     * Remembers a started service so that exitApp stops it.
     */
    public void addService(String serviceClassName) {
        addServiceClassName(serviceClassName);
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }
}
