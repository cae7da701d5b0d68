package com.elnoren.mobile.settings;

/**
 * Runnable that forwards to the activity's runDelayedTask, so the task can be posted without an
 * anonymous inner class.
 */
class SettingsActivityClosure implements Runnable
{
    final SettingsActivity activity;

    SettingsActivityClosure(final SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.runDelayedTask();
    }
}
