package com.elnoren.mobile.settings;

import com.elnoren.mobile.main.branch.AppSettingActivity;

/**
 * The settings screen of the settings package: the app's settings (AppSettingActivity), which
 * measures the caches again a moment after it comes back to the front (SettingsActivityClosure).
 */
public class SettingsActivity extends AppSettingActivity {

    private static final long MEASURE_DELAY_MS = 300;

    private final Runnable delayedTask = new SettingsActivityClosure(this);

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().postDelayed(delayedTask, MEASURE_DELAY_MS);
    }

    @Override
    protected void onPause() {
        getWindow().getDecorView().removeCallbacks(delayedTask);
        super.onPause();
    }

    void runDelayedTask() {
        measureCache();
    }
}
