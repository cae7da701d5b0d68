/*
 * Runs as a bound service that keeps a queue of subscription add and delete actions for the
 * signed-in account, mirrors each action into ActionHistoryStore, and sends them to the cloud one
 * at a time with CloudActionTask. Clients bind, get the shared LocalBinder and call loadFromCloud,
 * which reloads the stored actions. If any exist, listeners are told a sync has started and
 * onLoadResult later launches a CollectionSyncTask; otherwise a full sync starts at once. When
 * that task completes, SyncCompleteCallback replays the queue and notifies listeners. Starting a
 * sync task and queueing an action both do nothing while the account is incomplete.
 */
package com.elnoren.mobile.rss;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.mobile.rss.database.ActionHistoryStore;
import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.elnoren.mobile.rss.database.UserSettingDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallbackAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 描述：订阅的云同步服务
 */
public class RssCloudService extends Service {
    public static final String CLASS_NAME = RssCloudService.class.getName();

    /**
     * Log tag used by every message this service writes.
     */
    private final String tag = RssCloudService.class.getSimpleName();

    /**
     * Filled in onCreate and read by the inner syncer through the outer instance, so none of them
     * is set before the service is created.
     */
    private Context context;
    private SubscriptionDao collectionsStore;
    private ActionHistoryStore historyStore;
    private UserSettingDao syncStateStore;
    private ActionSyncer syncer;

    /**
     * Created with the service object, so every client that binds gets this same binder. Its
     * methods forward to the syncer and listener set built in onCreate.
     */
    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder{
        /**
         * autoSync is not interpreted here; it is passed through to the CollectionSyncTask as its
         * fourth string argument.
         */
        public void loadFromCloud(int autoSync) {
            syncer.syncFromCloud(autoSync);
        }

        /**
         * On success all stored actions are discarded and a full sync runs. On failure they are
         * kept and a partial sync runs, which applies pending deletes locally.
         */
        public void onLoadResult(boolean success, int autoSync) {
            syncer.onLoadFinished(success, autoSync);
        }

        public void addHistory(String bookId, String cataId, String dxid, int type) {
            syncer.addHistory(bookId, cataId, dxid, type);
        }

        /**
         * Passes an empty book id, which only ends up in the record for types 0 and 10, where it
         * becomes the cataId.
         */
        public void deleteByUuid(String uuid, int type) {
            syncer.deleteHistory("", uuid, type);
        }

        public void deleteHistory(String bookId, String cataId, int type) {
            syncer.deleteHistory(bookId, cataId, type);
        }

        /**
         * Returns the live set rather than a copy, so changes the caller makes affect who is
         * notified.
         */
        public Set<SyncListener> getListeners() {
            return listeners;
        }

        public void addListener(SyncListener listener) {
            listeners.add(listener);
        }

        public void removeListener(SyncListener listener) {
            listeners.remove(listener);
        }

    }

    /**
     * Created in onCreate and emptied in onDestroy. As a HashSet it ignores a listener added
     * twice, and it is not synchronized.
     */
    private Set<SyncListener> listeners;

    public interface SyncListener {
        void onSyncStarted();

        void onSyncFinished();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        collectionsStore = SubscriptionDao.getInstance(this);
        historyStore = ActionHistoryStore.getInstance(this);
        syncStateStore = UserSettingDao.getInstance(context);
        syncer = new ActionSyncer();
        listeners = new HashSet<RssCloudService.SyncListener>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listeners.clear();
    }

    private class ActionSyncer {
        /**
         * Every record queued here is also written to historyStore, so syncFromCloud can rebuild
         * the queue from the store.
         */
        private ConcurrentLinkedQueue<RssActionHistory> pendingActions = new ConcurrentLinkedQueue<RssActionHistory>();// 待同步的订阅列表
        /**
         * A null or FINISHED syncTask means no collection sync is running; startSync and
         * processNext both check this before doing work.
         */
        private CollectionSyncTask syncTask;
        private CloudActionTask actionTask;

        // 开始向云端同步信息
        public void syncFromCloud(int autoSync) {
            if (AccountManager.getInstance().isAccountIncomplete()) {
                return;
            }
            // Cleared first so the queue holds only the stored records of the current uid and
            // nothing left from an earlier load.
            pendingActions.clear();

            List<RssActionHistory> tempHistory = historyStore.findByOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            if (tempHistory != null && tempHistory.size() > 0) {
                pendingActions.addAll(tempHistory);
                // When stored actions exist, no sync starts here. Listeners get onSyncStarted, and
                // the sync begins when onLoadFinished is called.
                if (listeners != null) {
                    for (SyncListener listener : listeners) {
                        listener.onSyncStarted();
                    }
                } else {
                    startSync(false, autoSync);
                }
            } else {
                startSync(true, autoSync);
            }
        }

        public void onLoadFinished(boolean success, int autoSync) {
            if (success) {
                historyStore.clear();
                pendingActions.clear();
                startSync(true, autoSync);
            } else {
                startSync(false, autoSync);
            }
        }

        // 从服务器同步订阅信息
        private void startSync(boolean fullSync, int autoSync) {
            // Only one CollectionSyncTask runs at a time. A call made while one is running is
            // ignored, together with its fullSync and autoSync values.
            if (syncTask == null || syncTask.getStatus() == MyAsyncTask.Status.FINISHED) {
                if (AccountManager.getInstance().isAccountIncomplete()) {
                    return;
                }
                // On the first sync for a uid, this also queues every local collection as an add
                // action.
                boolean needResume = syncCollectionsOnce(AccountManager.getInstance().getCurrentAccount().getFid(), AccountManager.getInstance().getCurrentAccount().getUid());

                syncTask = new CollectionSyncTask(context);
                syncTask.setAsyncTaskListener(new SyncCompleteCallback(fullSync));
                syncTask.setCollectionDao(collectionsStore);
                // The third argument is "true" when local collections were just queued or the sync
                // is partial. Example: the first full sync for a uid gives needResume true, so
                // "true"; a later full sync gives "false".
                syncTask.execute(new String[] { AccountManager.getInstance().getCurrentAccount().getFid(), AccountManager.getInstance().getCurrentAccount().getUid(), String.valueOf(needResume || !fullSync),
                        autoSync + "" });
            }
        }

        /**
         * A per-uid flag stored through UserSettingDao makes the queueing happen once. If there is
         * no stored state, or synced is 0, all local collections for the school and uid are
         * queued, synced is set to 1 and saved, and true is returned; after that the method
         * returns false.
         */
        private boolean syncCollectionsOnce(String schoolId, String owner) {
            if (syncStateStore != null) {
                SyncState syncState = syncStateStore.getByUid(owner);
                if (syncState == null) {
                    syncState = new SyncState();
                    syncState.setType(1);
                    syncState.setSynced(0);
                    syncState.setUid(owner);
                    syncState.setStatus(0);
                }
                if (syncState.getSynced() == 0) {
                    queueCollections(schoolId, owner);
                    syncState.setSynced(1);
                    syncStateStore.save(syncState);
                    return true;
                }
            }

            return false;
        }

        /**
         * Turns each locally stored collection into an add record (action 1) keyed by its siteId
         * and resource type, and writes it to both the queue and historyStore. A null store or
         * null list queues nothing.
         */
        public void queueCollections(String schoolId, String owner) {
            if (collectionsStore != null) {
                List<RssCollectionsInfo> collections = collectionsStore.getByUnit(schoolId, owner);
                if (collections != null) {
                    for (RssCollectionsInfo collection : collections) {
                        RssActionHistory history = new RssActionHistory();
                        history.setAction(1);
                        history.setUuid(collection.getSiteId());
                        history.setType(collection.getResourceType());
                        history.setSchoolId(schoolId);
                        history.setOwner(owner);
                        history.setBookname(collection.getSiteName());
                        history.setActionType(0);

                        pendingActions.add(history);
                        historyStore.add(history);
                    }
                }
            }
        }

        /**
         * Builds an add record (action 1) with a fresh id. The type decides the field mapping: for
         * 5 the book id goes to cataId and the cata id to uuid; for 0 and 10 only uuid is set; for
         * any other type the cata id fills both dxid and uuid.
         */
        public void addHistory(String tempBookId, String tempCataId, String tempDxid, int type) {
            if (AccountManager.getInstance().isAccountIncomplete()) {
                return;
            }
            RssActionHistory op = new RssActionHistory();
            op.setAction(1);
            op.setId(nextId());
            if (type == 5) {
            	op.setCataId(tempBookId);
                op.setUuid(tempCataId);
                op.setType(5);
            } else if (type == 0 || type == 10) {
            	op.setUuid(tempCataId);
                op.setType(type);
            } else {
                op.setDxid(tempCataId);
                op.setUuid(tempCataId);
                op.setType(type);
            }

            op.setActionType(0);
            op.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());

            // Looks for a queued record with the same uuid and action. The new record always has
            // actionType 0, so an existing match is replaced only when its actionType differs. If
            // the actionTypes are equal, the new record is dropped without being stored.
            RssActionHistory existOp = null;
            for (RssActionHistory a : pendingActions) {
                if (a.getUuid().equals(op.getUuid()) && a.getAction() == op.getAction()) {
                    existOp = a;
                    break;
                }
            }

            if (existOp != null) {
                if (existOp.getActionType() != op.getActionType()) {
                    pendingActions.remove(existOp);
                    historyStore.remove(existOp.getUuid(),existOp.getOwner(),existOp.getAction());
                    pendingActions.add(op);
                    historyStore.add(op);
                }
            } else {
                pendingActions.add(op);
                historyStore.add(op);
            }

            // Sends whatever is at the head of the queue, which need not be the record just added.
            processNext();
        }

        /**
         * Builds a delete record (action 2). Types 5, 16 and 17 set only uuid; 0 and 10 also copy
         * the book id into cataId; any other type fills dxid and uuid with the cata id.
         */
        public void deleteHistory(String tempBookId, String tempCataId, int type) {
            if (AccountManager.getInstance().isAccountIncomplete()) {
                return;
            }
            Log.i(tag, "delete " + tempCataId);
            RssActionHistory op = new RssActionHistory();
            op.setAction(2);

            if (type == 5 || type == 17 || type == 16) {
            	op.setUuid(tempCataId);
                op.setType(type);
            } else if (type == 0 || type == 10) {
                op.setCataId(tempBookId);
                op.setUuid(tempCataId);
                op.setType(type);
            } else {
                op.setDxid(tempCataId);
                op.setUuid(tempCataId);
                op.setType(type);
            }
            op.setId(nextId());
            op.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            op.setActionType(0);

            // Unlike addHistory, this matches on uuid and type rather than action, so a queued add
            // for the same item and type is found too. Replacement here uses removeById, not
            // removal by uuid, owner and action.
            RssActionHistory existOp = null;
            for (RssActionHistory a : pendingActions) {
                if (a.getUuid().equals(op.getUuid()) && a.getType() == op.getType()) {
                    existOp = a;
                    break;
                }
            }

            if (existOp != null) {
                if (existOp.getActionType() != op.getActionType()) {
                    pendingActions.remove(existOp);
                    historyStore.removeById(existOp.getId());
                    pendingActions.add(op);
                    historyStore.add(op);
                }
            } else {
                pendingActions.add(op);
                historyStore.add(op);
            }

            processNext();
        }

        /**
         * Takes one record off the head of the queue per call. When no collection sync is running,
         * it starts a CloudActionTask for that record with its own AddCallback.
         */
        private void processNext() {
            RssActionHistory i = pendingActions.poll();
            if (i == null) {
                return;
            }
            // 不能在数据同步的时候进行订阅或集卡的删除操作
            if (syncTask == null || syncTask.getStatus() == MyAsyncTask.Status.FINISHED) {
                actionTask = new CloudActionTask();
                actionTask.setCallback(new AddCallback(i));
                String uuid;
                String bookId;
                int type = i.getType();
                // Actions 1 and 2 follow the same rule. For types 0 and 10 the task starts only if
                // the account is complete and uuid is set. For other types a missing uuid falls
                // back to dxid, and the task starts when either is present. A record with any
                // other action value is taken off the queue and not sent.
                if (i.getAction() == 1) {
                    if (type == 0 || type == 10) {
                    	uuid = i.getUuid();
                        if (!AccountManager.getInstance().isAccountIncomplete()) {
                        	if (uuid != null) {
                        		actionTask.execute(new String[] {});
                        	}
                        }
                    } else {
                    	bookId = i.getCataId();
                    	if (bookId == null) {
                            bookId = "";
                        }
                    	uuid = i.getUuid();
                        if (uuid == null) {
                            uuid = i.getDxid();
                        }
                        if (uuid != null) {
                        	actionTask.execute(new String[] {});
                        }
                    }
                } else if (i.getAction() == 2) {
                    if (type == 0 || type == 10) {
                    	uuid = i.getUuid();
                        bookId = i.getCataId();
                        if (!AccountManager.getInstance().isAccountIncomplete()) {
                        	if (uuid != null) {
                            	actionTask.execute(new String[] {});
                            }
                        }

                    } else {
                    	bookId = i.getCataId();
                    	if (bookId == null) {
                            bookId = "";
                        }
                    	uuid = i.getUuid();
                        if (uuid == null) {
                            uuid = i.getDxid();
                        }
                        if (uuid != null) {
                        	actionTask.execute(new String[] {});
                        }
                    }
                }
            }
        }

        /**
         * Ids come from the current time in milliseconds but stay strictly increasing. Example: if
         * the clock reads 1000 and lastId is already 1000, the id becomes 1001 and lastId moves to
         * 1001.
         */
        private long nextId() {
            long id = System.currentTimeMillis();
            if (lastId >= id) {
                id = lastId + 1;
            }
            lastId = id;
            return id;
        }

        /**
         * Handles the integer result of the CloudActionTask run for one record.
         */
        class AddCallback extends TaskCallbackAdapter {

            private RssActionHistory history;

            private AddCallback(RssActionHistory history) {
                this.history = history;
            }

            @Override
            public void onPostExecute(Object result) {
                // Code 3 means the cloud already has the item, so the stored record is removed.
                // Code 0 puts the record back on the queue without sending it. Code 2 leaves it
                // stored, and other values do nothing. Case 1 has no break, so a success also runs
                // case 3's log and removal.
                int r = (Integer) result;
                switch (r) {
                    case 1:
                        Log.i(tag, " cloud sync add success!");
                    case 3:
                        Log.i(tag, " cloud sync add failed, already exist!");
                        historyStore.removeById(history.getId());
                        break;
                    case 0:
                        pendingActions.add(history);
                        Log.i(tag, " cloud sync add failed!");
                        break;
                    case 2:
                        Log.i(tag, " cloud sync add failed, unlogin!");
                        break;
                }
            }

        }

        class SyncCompleteCallback extends TaskCallbackAdapter {

            /**
             * Carries the fullSync flag that startSync was called with.
             */
            private boolean refresh = true;

            private SyncCompleteCallback(boolean refresh) {
                this.refresh = refresh;
            }

            @Override
            public void onPostExecute(Object result) {
                boolean success = (Boolean) result;
                // On a partial sync, every pending delete is applied to the local collections
                // store by uuid, school id and owner before the queue is replayed.
                if (!refresh) {
                    for (RssActionHistory i : pendingActions) {
                        if (i.getAction() == 2) {
                            collectionsStore.delete(i.getUuid(), i.getSchoolId(), i.getOwner());
                        }
                    }
                }
                // Each processNext call removes one record, so this loop ends once the queue is
                // empty.
                while (!pendingActions.isEmpty()) {
                    processNext();
                }

                // Listeners hear onSyncFinished only when the sync task reported success.
                if (listeners != null && success) {
                    for (SyncListener listener : listeners) {
                        listener.onSyncFinished();
                    }
                }

            }

        }

    }

    /**
     * Shared by nextId across all records made by this service instance. Because it starts at 0,
     * the first id is simply the current time.
     */
    private long lastId = 0;
}
