/*
 * Loads the list of catalogs from a request URL in the background and publishes each one as a
 * progress value. Listener calls go in this order: onPreExecute, one onUpdateProgress per
 * delivered catalog unless cancelled, then onPostExecute with a null result. A listener must be
 * set with setListener before the task runs, or nothing is notified.
 */
package com.elnoren.mobile.contentcenter.video;

import android.content.Context;

import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssDataLoader;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载所有栏目分类
 * 
 */
public class CatalogLoadTask extends MyAsyncTask<String, RssCataInfo, Void> {

    /**
     * Receives every callback; cleared in notifyPostExecute, so it is told of at most one run.
     */
    private TaskCallback listener;

    public CatalogLoadTask(Context context) {
    }

    public CatalogLoadTask() {}

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        return loadCatalogs(params);
    }

    /**
     * 在该方法中写耗时任务代码进行数据加载工作
     */
    protected Void loadCatalogs(String... params) {
        // Callers must pass at least one parameter, or indexing throws; only the first is used.
        String requestUrl = params[0];
        // A null URL ends the task at once with nothing published.
        if (requestUrl == null) {
            return null;
        }
        List<RssCataInfo> cataList = new ArrayList<RssCataInfo>();
        // The loader fills the list passed to it rather than returning one.
        RssDataLoader.loadCatalogs(requestUrl, cataList);
        for (RssCataInfo cata : cataList) {
            this.publishProgress(cata);
        }
        return null;
    }

    @Override
    protected void notifyProgress(RssCataInfo... values) {
        // Updates that arrive after cancellation are dropped.
        if (isCancelled()) {
            return;
        }
        if (listener != null)
            listener.onUpdateProgress(values[0]);
    }

    @Override
    protected void notifyPostExecute(Void result) {
        // The base handling runs first; the listener is then notified and released.
        super.notifyPostExecute(result);

        if (listener != null)
            listener.onPostExecute(result);
        listener = null;
    }

    /**
     * 设置监听器
     */
    @Override
    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

}
