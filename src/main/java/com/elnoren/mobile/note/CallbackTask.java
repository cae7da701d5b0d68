/*
 * Runs a background fetch of the text behind one URL and relays each AsyncTask stage to an
 * optional TaskCallback. doInBackground fetches on a worker thread, then onPostExecute hands the
 * text to deliverResult on the main thread. The pre-execute, progress and result callbacks go to
 * the listener only when one is set. The listener must be set before execute() if the pre-execute
 * callback is to reach it.
 */
package com.elnoren.mobile.note;

import android.os.AsyncTask;

import com.elnoren.video.util.AppLog;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

/**
 * 异步获取网页返回数据，并回调
 *
 */
public class CallbackTask extends AsyncTask<String, Integer, String> {
    private TaskCallback listener = null;

    @Override
    protected String doInBackground(String... params) {
        return loadText(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    /**
     * Only the first parameter is used as the URL, so calling execute() with no arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    protected String loadText(String... params) {
        return NetworkUtils.fetchText(params[0]);
    }

    /**
     * Only the first progress value is forwarded, and any others are dropped.
     */
    protected void reportProgress(Integer... values) {
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }

    }

    /**
     * The listener receives the raw result first, including null or empty text. The result is then
     * logged, with a fixed error message when it is empty.
     */
    protected void deliverResult(String data) {
        if (listener != null) {
            listener.onPostExecute(data);
        }
        if (StringUtils.isEmpty(data)) {
            AppLog.log("结果异常");
        } else {
            AppLog.log(data);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * 设置任务监听器
     */
    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }
}
