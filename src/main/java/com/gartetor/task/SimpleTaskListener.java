package com.gartetor.task;

/**
 * TaskListener with empty steps, so a caller overrides only the ones it needs.
 */
public abstract class SimpleTaskListener implements TaskListener {

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(Object result) {
    }

    @Override
    public void onUpdateProgress(Object progress) {
    }
}
