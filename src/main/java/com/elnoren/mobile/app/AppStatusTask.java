/*
 * Runs AppListLoader.loadAppList in the background for one URL argument and passes the loader's
 * isChanged result to the registered callback on completion.
 */
package com.elnoren.mobile.app;

import android.content.Context;

import com.gartetor.task.MyAsyncTask;

public class AppStatusTask extends MyAsyncTask<String, Void, Boolean> {
    private Context context;
    private ResultCallback callback;
    private AppListLoader worker;

    /**
     * 专门用于查询应用状态更新
     */
    public AppStatusTask(Context context) {
        this.context = context;
        worker = new AppListLoader();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Without an argument, the fixed value "0" is passed to the loader.
        String url = "0";
        if (params != null && params.length > 0) {
            url = params[0];
        }
        worker.loadAppList(context, url);
        return worker.isChanged();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // If no callback was set before the task finished, the result is dropped.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public interface ResultCallback {
        void onResult(Boolean result);
    }
}
