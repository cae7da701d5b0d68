package com.gartetor.task;

/**
 * TaskCallback with empty steps, so a caller overrides only the ones it needs.
 */
public abstract class TaskCallbackAdapter implements TaskCallback {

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
