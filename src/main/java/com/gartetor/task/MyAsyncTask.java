package com.gartetor.task;

import android.os.AsyncTask;

/**
 * AsyncTask that reports to one TaskCallback: onPreExecute, each published progress value (the
 * first of each batch) and the result are passed on. Subclasses that keep their own listener
 * override the setters; those that do not get the reporting done here.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private TaskCallback taskCallback;

    @Override
    protected void onPreExecute() {
        if (taskCallback != null) {
            taskCallback.onPreExecute();
        }
    }

    /**
     * The work of the task; it runs fetchResult unless a subclass does its work here itself.
     */
    @Override
    protected Result doInBackground(Params... params) {
        return fetchResult(params);
    }

    protected Result fetchResult(Params... params) {
        return null;
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        notifyProgress(values);
    }

    @Override
    protected void onPostExecute(Result result) {
        notifyPostExecute(result);
    }

    protected void notifyProgress(Progress... values) {
        if (isCancelled()) {
            return;
        }
        if (taskCallback != null && values != null && values.length > 0) {
            taskCallback.onUpdateProgress(values[0]);
        }
    }

    protected void notifyPostExecute(Result result) {
        if (taskCallback != null) {
            taskCallback.onPostExecute(result);
        }
    }

    public boolean isTaskCancelled() {
        return isCancelled();
    }

    public void setAsyncTaskListener(TaskCallback listener) {
        this.taskCallback = listener;
    }

    public TaskCallback getAsyncTaskListener() {
        return taskCallback;
    }

    public void setListener(TaskCallback listener) {
        this.taskCallback = listener;
    }

    public TaskCallback getListener() {
        return taskCallback;
    }

    public void setCallback(TaskCallback callback) {
        this.taskCallback = callback;
    }

    public TaskCallback getCallback() {
        return taskCallback;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.taskCallback = callback;
    }

    public void setTaskListener(TaskCallback listener) {
        this.taskCallback = listener;
    }
}
