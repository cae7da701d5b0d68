/*
 * Saves one AppInfo for the current account in the background. It stamps the entry with the
 * account's uid and fid and inserts it into AppDao unless an entry with the same aid, owner and
 * unit already exists. It then notifies the callback and drops its references.
 */
package com.elnoren.mobile.app;

import android.content.Context;

import com.elnoren.mobile.app.db.AppDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

public class SaveAppInfoTask extends MyAsyncTask<AppInfo, Void, Void> {
    private Context context;
    private AppDao appCache;
    private TaskCallback listener;

    public SaveAppInfoTask(Context context, AppDao appCache) {
        this.context = context;
        this.appCache = appCache;
    }

    @Override
    protected Void doInBackground(AppInfo... params) {
        // Only the first argument is used; a null entry saves nothing.
        AppInfo appInfo = params[0];
        if (appInfo == null) {
            return null;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        // The owner and unit are written onto the caller's object even when the insert is then
        // skipped.
        appInfo.setOwner(account.getUid());
        appInfo.setUnitId(account.getFid());
        boolean res = appCache.existsByIdOwnerUnit(appInfo.getAid(), account.getUid(), account.getFid());
        // An existing entry is left as it is, not updated with the new fields.
        if (!res) {
            appCache.insertApp(appInfo);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        // Clears references after the single callback so the finished task holds neither the
        // context nor the listener.
        context = null;
        listener = null;
    }

    /**
     * Saves on the shared thread pool instead of the default serial executor.
     */
    public void executeParallel(AppInfo app) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, app);
    }

    @Override
    public void setTaskCallback(TaskCallback callback) {
        this.listener = callback;
    }
}
