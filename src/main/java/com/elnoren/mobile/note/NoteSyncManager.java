/*
 * App-wide coordinator that starts note sync tasks and keeps at most one request waiting while a
 * sync runs. Sync start and finish arrive as EventBus events, which set the syncing flag and the
 * last sync time. A request made while syncing sets pendingSync, and the finish event then starts
 * it. An optional Timer polls every syncInterval and syncs when no sync is running,
 * minIdleInterval has passed since the last one, and the network is up. Separate paths upload a
 * single note or notebook and run a note count refresh that merges concurrent callers into one
 * task.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.elnoren.libhtmleditor.helper.EditorUpdateManager;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.note.model.NoteLongHolder;
import com.elnoren.mobile.note.model.SyncFinishEvent;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.mobile.note.player.NoteSyncCountTask;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NoteSyncManager {

    /**
     * Created on the first getInstance call and given the application context rather than the
     * caller's.
     */
    private static NoteSyncManager instance;

    private static Executor executor = ExecutorFactory.newExecutor();

    private Context context;
    private Handler handler = new Handler();

    private NoteSyncCountTask noteRefreshTask;
    private Timer syncTimer;

    /**
     * Set and cleared only by the EventBus start and finish events; runSync does not set it.
     */
    private boolean syncing = false;
    private boolean pendingSync = false;

    private long lastSyncTime;
    /**
     * Two minutes (120,000 ms). A timer tick is skipped if the last sync started more recently
     * than this.
     */
    private long minIdleInterval = 2 * 60 * 1000;
    /**
     * Ten minutes (600,000 ms). It is read only when setAutoSync creates the timer, so a new value
     * takes effect the next time auto sync is turned on.
     */
    private long syncInterval = 10 * 60 * 1000;

    private boolean autoSyncEnabled = false;
    /** Set by a manual refresh: the next request syncs even when its caller's auto-sync is off. */
    private boolean forceSync = false;

    private NoteSyncManager(Context context) {
        this.context = context;
        // Registration lets onSyncStart and onSyncFinish receive their events.
        EventBus.getDefault().register(this);
    }

    public static NoteSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteSyncManager(context.getApplicationContext());
        }
        return instance;
    }

    @Subscribe
    public void onSyncStart(NoteLongHolder holder) {
        syncing = true;
        // The event's timestamp becomes the reference for the timer's two-minute idle check.
        lastSyncTime = holder.getTimestamp();
    }

    @Subscribe
    public void onSyncFinish(SyncFinishEvent holder) {
        syncing = false;
        // A request that arrived during the sync runs now, and runSync clears pendingSync before
        // launching it.
        if (pendingSync) {
            startSync();
        }

    }

    public void setAutoSync(boolean enable) {
        // Only a change of state does anything, so enabling twice does not create a second timer.
        if (autoSyncEnabled != enable) {
            autoSyncEnabled = enable;
            if (enable) {
                syncTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer's own thread, not the main thread.
                        if (!syncing) {
                            // 1. 距上一次同步超过两分钟
                            if ((System.currentTimeMillis() - lastSyncTime) > minIdleInterval) {
                                // 2. 网络可用
                                if (!NetworkUtils.isNetworkAvailable(context)) {
                                    return;
                                }
                                startSync();
                            }
                        }
                    }
                };
                // The first check runs after 1 second, then every syncInterval ms (600,000 ms by
                // default).
                syncTimer.schedule(timerTask, 1000L, syncInterval);
            } else {
                if (syncTimer != null) {
                    // A cancelled java.util.Timer cannot be scheduled again, so re-enabling builds
                    // a new one.
                    syncTimer.cancel();
                    syncTimer = null;
                }
            }
        }
    }

    public void setForceSync(boolean forceSync) {
        this.forceSync = forceSync;
    }

    public void setSyncInterval(long interval) {
        syncInterval = interval;
    }

    public void syncNow() {
        // Passing true means it syncs whenever a uid is present, whatever forceSync is.
        requestSync(true);
    }

    public void commit(String classID, String ID) {
        commitByType("", classID, ID);
    }

    public void commitByType(String syncOptions, String classID, String ID) {
        // classID picks the kind of upload and ID is the note or notebook id. Any other classID
        // does nothing.
        if ("type_commit_note".equals(classID)) {//同步笔记
            NoteSearchManager.getInstance(context).uploadNote(ID, null);
        } else if ("type_commit_notebook".equals(classID)) {//同步笔记本
            NoteSearchManager.getInstance(context).syncNoteBook(ID, null);
        }
    }

    private void startSync() {
        runSync(null);
    }

    private void runSync(String[] options) {
        // Clearing the pending flag first lets this launch stand in for any queued request.
        pendingSync = false;
        // A new NoteSyncTask is built each time because an AsyncTask instance can run only once.
        NoteSyncTask syncTask = new NoteSyncTask(context);
        if (options != null) {
            syncTask.executeOnExecutor(executor, options);
        } else {
            syncTask.executeOnExecutor(executor, new String[0]);
        }
    }

    public void refreshNotes(TaskCallback callback) {
        // A running refresh task is reused, and later callbacks join its listener list. A finished
        // or not-yet-started task is replaced with a new one.
        if (noteRefreshTask == null || noteRefreshTask.getStatus() != AsyncTask.Status.RUNNING) {
            noteRefreshTask = new NoteSyncCountTask(context);
            noteRefreshTask.addListener(callback);
            noteRefreshTask.executeOnExecutor(executor, new Void[0]);
            // Each new refresh also asks EditorUpdateManager for an update check after 1000 ms.
            scheduleRetry();
        } else {
            noteRefreshTask.addListener(callback);
        }
    }

    private void scheduleRetry() {
        EditorUpdateManager.getInstance(context).checkUpdateDelayed(1000L);
    }


    /**
     * Returns without doing anything when no user uid is present, or when autoSyncNote is false
     * and no manual refresh forced it.
     * While a sync is running, requests collapse into a single pending flag.
     */
    public void requestSync(boolean autoSyncNote) {
        if (TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().getUid())) {
            return;
        }
        if (!autoSyncNote && !forceSync) {
            return;
        }
        // The force flag is used up by any single request that passes the checks, even if that
        // request is only queued.
        forceSync = false;
        if (syncing) {
            // 重新加载、自动更新、 手动更新 处于后台加载中，等待加载结束
            pendingSync = true;
        } else {
            startSync();
        }
    }


}
