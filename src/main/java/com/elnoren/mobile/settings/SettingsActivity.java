package com.elnoren.mobile.settings;

import com.elnoren.mobile.main.branch.AppSettingActivity;

/**
 * The settings screen of the settings package: the app's settings (AppSettingActivity), which
 * measures the caches again a moment after it comes back to the front (MeasureCacheRunnable).
 */
public class SettingsActivity extends AppSettingActivity {

    private static final long MEASURE_DELAY_MS = 300;

    private final Runnable delayedTask = new MeasureCacheRunnable(this);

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

    /**
     * Runnable that forwards to the activity's runDelayedTask, so the task can be posted without an
     * anonymous inner class.
     */
    static class MeasureCacheRunnable implements Runnable
    {
        final SettingsActivity activity;

        MeasureCacheRunnable(final SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.runDelayedTask();
        }
    }
}
