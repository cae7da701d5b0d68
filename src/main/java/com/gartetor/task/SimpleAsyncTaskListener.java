package com.gartetor.task;

/**
 * AsyncTaskListener with empty steps, so a caller overrides only the ones it needs.
 */
public abstract class SimpleAsyncTaskListener implements AsyncTaskListener {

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
