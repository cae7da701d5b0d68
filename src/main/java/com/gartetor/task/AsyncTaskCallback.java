package com.gartetor.task;

/**
 * TaskCallback with empty steps, for callers that only want the result.
 */
public abstract class AsyncTaskCallback implements TaskCallback {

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
