/*
 * Loads the current account's apps from AppDao in the background, publishes each app to the
 * listener one at a time, then delivers the whole list. setAppDataSource must be called before
 * execute, and setForceRefresh optionally sets the flag passed through to the DAO.
 */
package com.elnoren.mobile.app;

import android.content.Context;

import com.elnoren.mobile.app.db.AppDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.List;

public class LoadAppListTask extends MyAsyncTask<Integer, AppInfo, List<AppInfo>> {
    private static final String TAG = "c";

    protected Context context;
    protected TaskCallback listener;

    private boolean forceRefresh = false;

    protected AppDao appDataSource;

    public LoadAppListTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected List<AppInfo> doInBackground(Integer... params) {
        List<AppInfo> apps = null;
        // With no arguments it returns null, which the listener then receives in onPostExecute.
        if (params == null || params.length == 0) {
            return null;
        }
        int[] types = new int[params.length];
        for (int i = 0; i < params.length; i++) {
            types[i] = params[i];
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        // Looks up apps by the current account's uid and fid and passes forceRefresh through;
        // appDataSource must already be set by this point.
        apps = appDataSource.listByOwnerAndUnit(account.getUid(), account.getFid(), forceRefresh);
        if (apps != null && !apps.isEmpty()) {
            for (AppInfo app : apps) {
                // Stops publishing as soon as the task is cancelled.
                if (isCancelled()) {
                    return apps;
                }
                publishProgress(app);
            }
        }
        return apps;
    }

    @Override
    protected void onProgressUpdate(AppInfo... values) {
        // Updates that were already queued are dropped once the task is cancelled.
        if (isCancelled()) {
            return;
        }
        AppInfo value = values[0];
        if (listener != null) {
            listener.onUpdateProgress(value);
        }
    }

    @Override
    protected void onPostExecute(List<AppInfo> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        // Drops the context and listener after the one delivery, so the finished task no longer
        // holds either and cannot notify again.
        context = null;
        listener = null;
    }

    @Override
    public void setTaskCallback(TaskCallback listener) {
        this.listener = listener;
    }

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }

    public void setAppDataSource(AppDao appDataSource) {
        this.appDataSource = appDataSource;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
