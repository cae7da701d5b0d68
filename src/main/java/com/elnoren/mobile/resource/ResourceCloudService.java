/*
 * Keeps a local log of resource add, delete and update actions for the current account, uploads
 * each one to the server, and runs a fetch task that pulls the server's collection state. Bound
 * clients call the LocalBinder, which forwards every call to one SyncManager created in onCreate.
 * SyncManager holds the pending records in an in-memory queue that mirrors the persisted action
 * history; records are added to both and removed from the store only once the server accepts them.
 * Uploads start only while no fetch task is running, and listeners hear about pending history and
 * finished syncs.
 */
package com.elnoren.mobile.resource;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.db.AppDao;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.rss.CloudActionTask;
import com.elnoren.mobile.rss.CollectionSyncTask;
import com.elnoren.mobile.rss.RssActionHistory;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.SyncState;
import com.elnoren.mobile.rss.database.ActionHistoryStore;
import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.elnoren.mobile.rss.database.UserSettingDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 资源操作同步服务
 * 功能：记录添加、删除、修改资源等操作到本地，并同步到服务器
 */
public class ResourceCloudService extends Service {

    /**
     * Handed out by onBind; its methods run in the caller's process and thread, since a plain
     * Binder subclass is returned.
     */
    private LocalBinder binder = new LocalBinder();
    private final String tag = ResourceCloudService.class.getSimpleName();
    private Context context;
    /**
     * Holds the same text as the class's fully qualified name.
     */
    public final static String SERVICE_CLASS_NAME = "com.elnoren.mobile.resource.ResourceCloudService";

    private SubscriptionDao collectionDao;
    private ActionHistoryStore historyDao;
    private UserSettingDao syncStateDao;
    /**
     * Created in onCreate and emptied in onDestroy; sync() and FetchResultCallback walk it to
     * notify clients.
     */
    private Set<SyncListener> listeners;
    private SyncManager syncManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same LocalBinder instance, so all clients share one SyncManager and
        // one listener set.
        return binder;
    }

    public class LocalBinder extends Binder {
        /**
         * Reads the stored history first; the server fetch starts at once only when there is
         * nothing pending.
         */
        public void requestSync(int action) {
            syncManager.sync(action);
        }

        /***
         * 获取服务器返回后再本地重新读取一次数据和成功标志
         */
        public void syncWithResult(boolean succeed, int action) {
            // Called after a listener has handled onPendingHistory: true drops all stored and
            // queued history before fetching, false keeps the pending records so they are uploaded
            // after the fetch.
            syncManager.onFetchResult(succeed,action);
        }

        public void addResource(IResourceInfo info) {
            // -1 means no folder, so no folder count is changed.
            addResourceToFolder(info, -1);
        }

        public void addResourceToFolder(IResourceInfo info, long folderId) {
            syncManager.addResourceToFolder(info, folderId);
        }

        public void saveResource(Resource resource) {
            // Passes saveToDb true, so the parsed content is also inserted into the app or
            // subscription tables when missing.
            syncManager.saveAction(resource, true);
        }


        /**
         * Deletes the resource row here, but the app or subscription tables are left as they are.
         */
        public void removeResource(IResourceInfo info) {
            syncManager.removeResource(info);
        }

        public void deleteResource(Resource info) {
            // Unlike removeResource, this path also removes the matching app or subscription row,
            // but leaves the resource table alone.
            syncManager.deleteResource(info, true);
        }

        public void updateResource(Resource info, boolean rename) {
            // The rename flag becomes the update flag: true records action 3 (update), false
            // records action 2, the same as a delete.
            syncManager.recordChange(info, true, rename);
        }

        public Set<SyncListener> getListeners() {
            // Returns the live set, so changes by the caller affect which listeners are notified.
            return listeners;
        }

        public void addListener(SyncListener listener) {
            listeners.add(listener);
        }

        public void removeListener(SyncListener listener) {
            listeners.remove(listener);

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept as a field because the nested SyncManager passes it to tasks and DAO factories.
        context = this;
        collectionDao = SubscriptionDao.getInstance(this);
        historyDao = ActionHistoryStore.getInstance(this);
        syncStateDao = UserSettingDao.getInstance(context);
        // Built after the DAOs, since its methods read them through the outer fields.
        syncManager = new SyncManager();
        listeners = new HashSet<SyncListener>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listeners.clear();
    }

    /**
     * onPendingHistory fires when unsynced history was found; onSyncFinished fires after a fetch
     * reports success.
     */
    public interface SyncListener {
        void onPendingHistory();

        void onSyncFinished();
    }

    /**
     * Last id handed out by nextId; shared by every history record made in this service instance.
     */
    private long lastId = 0;

    /***
     * 资源操作同步管理
     */
    @NBSInstrumented
    private class SyncManager {

        /**
         * The running fetch task; a new upload or fetch starts only when this is null or FINISHED.
         */
        private CollectionSyncTask currentTask;
        private CloudActionTask uploadTask;
        /**
         * In-memory copy of the records still to upload; historyDao holds the persisted copy, and
         * sync() reloads the queue from it.
         */
        private ConcurrentLinkedQueue<RssActionHistory> pendingHistory;

        public SyncManager() {
            pendingHistory = new ConcurrentLinkedQueue<RssActionHistory>();
        }

        /**
         * 读取本地未同步的操作记录，有记录时通知监听者，否则直接向服务器请求同步
         */
        public void sync(int action) {
            // No account means no owner uid to read history for, so nothing is done.
            if (AccountManager.getInstance().isAccountIncomplete()) {
                return;
            }
            pendingHistory.clear();
            List<RssActionHistory> findByOwner = historyDao.findByOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            if (findByOwner != null && findByOwner.size() > 0) {
                pendingHistory.addAll(findByOwner);
                // listeners is set in onCreate, so this branch normally runs; with an empty set no
                // fetch starts here and one starts only through syncWithResult.
                if (listeners != null) {
                    Iterator<SyncListener> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        SyncListener next = iterator.next();
                        next.onPendingHistory();
                    }
                } else {
                    requestSync(false,action);
                }
            } else {
                // Nothing pending, so the fetch runs and may discard local history.
                requestSync(true,action);
            }
        }

        /**
         * Clears the whole history store on success, then fetches; on failure the pending records
         * survive and FetchResultCallback uploads them after the fetch.
         */
        public void onFetchResult(boolean result, int action) {
            if (result) {
                historyDao.clear();
                pendingHistory.clear();
                requestSync(true, action);
            } else {
                requestSync(false, action);
            }
        }

        private void requestSync(boolean ignoreHistory, int action) {
            // A call made while a fetch is still running is dropped rather than queued.
            if (currentTask == null || currentTask.getStatus() == MyAsyncTask.Status.FINISHED) {
                if (AccountManager.getInstance().isAccountIncomplete()) {
                    return;
                }
                // Must run before the task is built: on the first sync for this uid it fills
                // pendingHistory and the store with add records for every local subscription.
                boolean hasSync = initSyncRecord(AccountManager.getInstance().getCurrentAccount().getFid(), AccountManager.getInstance().getCurrentAccount().getUid());
                currentTask = new CollectionSyncTask(context);
                currentTask.setCallback(new FetchResultCallback(ignoreHistory));
                currentTask.setCollectionDao(collectionDao);
                // The third argument is "true" when this is the first sync or history is kept, for
                // example first sync with ignoreHistory true gives "true", a later sync with
                // ignoreHistory true gives "false".
                currentTask.execute(AccountManager.getInstance().getCurrentAccount().getFid(), AccountManager.getInstance().getCurrentAccount().getUid(), String.valueOf(hasSync || !ignoreHistory), "" + action);
            }
        }

        /**
         * Returns true only on the first call for an owner whose state shows initialSynced 0; the
         * state is saved then, so later calls return false.
         */
        private boolean initSyncRecord(String schoolId, String owner) {
            if (syncStateDao != null) {
                SyncState setting = syncStateDao.getSetting(owner);
                // A missing state gets defaults (mode 1, not yet initially synced, version 0); it
                // is saved only if the initial load below runs.
                if (setting == null) {
                    setting = new SyncState();
                    setting.setSyncMode(1);
                    setting.setInitialSynced(0);
                    setting.setUid(owner);
                    setting.setSyncVersion(0);
                }
                if (setting.getInitialSynced() == 0) {
                    // 以本地数据进行初始化操作
                    loadCollections(schoolId, owner);
                    // 更新同步状态
                    setting.setInitialSynced(1);
                    syncStateDao.save(setting);
                    return true;
                }
            }
            return false;
        }

        /**
         * Turns each local subscription of the unit into an add record (action 1, actionType 0)
         * with the schoolId set, and puts it in both the queue and the store; these records get no
         * id from nextId.
         */
        public void loadCollections(String schoolId, String owner) {
            if (collectionDao != null) {
                List<RssCollectionsInfo> collections = collectionDao.getByUnit(schoolId, owner);
                if (collections != null) {
                    for (RssCollectionsInfo collection : collections) {
                        RssActionHistory info = new RssActionHistory();
                        info.setAction(1);
                        info.setUuid(collection.getSiteId());
                        info.setType(collection.getResourceType());
                        info.setSchoolId(schoolId);
                        info.setOwner(owner);
                        info.setBookname(collection.getSiteName());
                        info.setActionType(0);
                        pendingHistory.add(info);
                        // 记录到本地，用于同步到服务器
                        historyDao.add(info);
                    }
                }
            }
        }

        public void addResourceToFolder(IResourceInfo info, long folderId) {
            // Returns early when the info cannot be converted, so no row, folder count or history
            // is written.
            Resource resource = ResourceHelper.toResource(info, AccountManager.getInstance().getCurrentAccount());
            // 保存资源资源的专用操作
            if (resource == null) {
                return;
            }
            resource.setCfid(folderId);
            // The order is taken before the existence check, so it is consumed even when the
            // resource already exists and is not saved.
            resource.setOrder(ResourceDao.getInstance(context).getNextOrder());
            if (!ResourceDao.getInstance(context).exists(resource.getOwner(), resource.getCataid(), resource.getKey())) {
                ResourceDao.getInstance(context).saveResource(resource);
            }
            // The folder row keeps its child count inside its content; it is parsed, incremented
            // by one and written back.
            if (folderId != -1) {
                Resource folder = ResourceDao.getInstance(context).getResource(AccountManager.getInstance().getCurrentAccount().getUid(), "", "" + folderId);
                if (folder != null) {
                    FolderInfo folderInfo = ResourceUtils2.toFolderInfo(folder);
                    folderInfo.setSubsCount(folderInfo.getSubsCount() + 1);
                    ResourceDao.getInstance(context).updateContent(ResourceUtils2.fromFolder(folderInfo));
                }
            }
            // saveToDb false because the resource row was written above.
            saveAction(resource, false);
        }

        /**
         * The record is built after the optional table insert, so the local insert still happens
         * without a complete account while no history is kept.
         */
        public void saveAction(Resource resource, boolean saveToDb) {
            if (saveToDb) {
                // Only AppInfo and RssCollectionsInfo content updates a table; other parsed types
                // fall through to history recording only.
                Object obj = ResourceUtils2.parseContent(resource);
                // 更新本地数据库
                if (obj instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) obj;
                    AppDao appDao = AppDao.getInstance(context, appInfo.getCataId());
                    if (!appDao.existsByIdOwnerUnit(appInfo.getAid(), appInfo.getOwner(), appInfo.getUnitId())) {
                        appDao.insertApp(appInfo);
                    }
                } else if (obj instanceof RssCollectionsInfo) {
                    RssCollectionsInfo info = (RssCollectionsInfo) obj;
                    SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(context);
                    if (!subscriptionDao.exists(info.getSiteId(), info.getUnitId(), info.getOwner())) {
                        subscriptionDao.insert(info);
                    }
                }
            }
            if (AccountManager.getInstance().isAccountIncomplete()) {
                return;
            }
            RssActionHistory info = new RssActionHistory();
            info.setAction(1);
            info.setId(nextId());
            info.setUuid(resource.getKey());
            info.setActionType(0);
            info.setOwner(resource.getOwner());
            RssActionHistory tmp = null;
            // A pending record with the same uuid and action counts as a repeat; new records
            // always carry actionType 0, so a pending one with actionType 0 keeps its place and
            // the new record is dropped, while any other actionType is replaced.
            for (RssActionHistory history : pendingHistory) {
                if (history.getUuid().equals(info.getUuid()) && history.getAction() == info.getAction()) {
                    // 相同操作，说明在短期内有快速反复操作
                    tmp = history;
                    break;
                }
            }
            if (tmp != null) {
                if (tmp.getActionType() != info.getActionType()) {
                    pendingHistory.remove(tmp);
                    historyDao.remove(tmp.getUuid(), tmp.getOwner(), tmp.getAction());
                    pendingHistory.add(info);
                    historyDao.add(info);
                }
            } else {
                pendingHistory.add(info);
                // 记录到本地，用于同步到服务器
                historyDao.add(info);
            }
            // Called even when the new record was dropped as a repeat; it then uploads the earlier
            // matching record.
            uploadResource(resource);
        }

        /**
         * Records an add for an item given by id and type, then uploads the head of the queue,
         * which can be an older record than this one.
         */
        public void addHistory(String cataId, String uuid, String owner, int type) {
            if (AccountManager.getInstance().isAccountIncomplete()) {
                return;
            }
            RssActionHistory actionHistory = new RssActionHistory();
            actionHistory.setAction(1);
            actionHistory.setId(nextId());
            // Type 5 also stores cataId; types 10 and 0 store only the uuid; every other type also
            // stores the uuid as dxid.
            if (type == 5) {
                actionHistory.setCataId(cataId);
                actionHistory.setUuid(uuid);
                actionHistory.setType(5);
            } else {
                if (type == 10 || type == 0) {
                    actionHistory.setUuid(uuid);
                    actionHistory.setType(type);
                } else {
                    actionHistory.setDxid(uuid);
                    actionHistory.setUuid(uuid);
                    actionHistory.setType(type);
                }
            }
            actionHistory.setActionType(0);
            actionHistory.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            RssActionHistory tmp = null;
            for (RssActionHistory history : pendingHistory) {
                if (history.getUuid().equals(actionHistory.getUuid()) && history.getAction() == actionHistory.getAction()) {
                    // 相同操作，说明在短期内有快速反复操作
                    tmp = history;
                    break;
                }
            }
            if (tmp != null) {
                if (tmp.getActionType() != actionHistory.getActionType()) {
                    pendingHistory.remove(tmp);
                    historyDao.remove(tmp.getUuid(), tmp.getOwner(), tmp.getAction());
                    pendingHistory.add(actionHistory);
                    historyDao.add(actionHistory);
                }
            } else {
                pendingHistory.add(actionHistory);
                // 记录到本地，用于同步到服务器
                historyDao.add(actionHistory);
            }
            // Takes one record off the queue head; this record waits for a later upload if older
            // ones are queued.
            uploadNextHistory();
        }

        public void removeResource(IResourceInfo info) {
            Resource resource = ResourceHelper.toResource(info, AccountManager.getInstance().getCurrentAccount());
            if (resource == null) {
                return;
            }
            // Only the resource row is deleted; app and subscription tables are not touched on
            // this path.
            if (ResourceDao.getInstance(context).exists(resource.getOwner(), resource.getCataid(), resource.getKey())) {
                ResourceDao.getInstance(context).deleteResource(resource.getOwner(), resource.getCataid(), resource.getKey());
            }
            deleteResource(resource, false);
        }

        private void deleteResource(Resource resource, boolean saveToDb) {
            recordChange(resource, saveToDb, false);
        }

        /**
         * Shared by delete (isUpdate false) and update (isUpdate true); with saveToDb the matching
         * app or subscription row is deleted in both cases.
         */
        private void recordChange(Resource resource, boolean saveToDb, boolean isUpdate) {
            if (saveToDb) {
                Object obj = ResourceUtils2.parseContent(resource);
                // 更新本地数据库
                if (obj instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) obj;
                    AppDao appDao = AppDao.getInstance(context, appInfo.getCataId());
                    if (appDao.existsByIdOwnerUnit(appInfo.getAid(), appInfo.getOwner(), appInfo.getUnitId())) {
                        appDao.deleteByIdOwnerUnit(appInfo.getAid(), appInfo.getOwner(), appInfo.getUnitId());
                    }
                } else if (obj instanceof RssCollectionsInfo) {
                    RssCollectionsInfo info = (RssCollectionsInfo) obj;
                    SubscriptionDao subscriptionDao = SubscriptionDao.getInstance(context);
                    if (subscriptionDao.exists(info.getSiteId(), info.getUnitId(), info.getOwner())) {
                        subscriptionDao.delete(info.getSiteId(), info.getUnitId(), info.getOwner());
                    }
                }
            }
            if (AccountManager.getInstance().isAccountIncomplete()) {
                return;
            }
            RssActionHistory info = new RssActionHistory();
            if (isUpdate) {
                info.setAction(3);
            } else {
                info.setAction(2);
            }
            info.setId(nextId());
            info.setUuid(resource.getKey());
            info.setOwner(resource.getOwner());
            info.setActionType(0);
            RssActionHistory tmp = null;
            for (RssActionHistory history : pendingHistory) {
                // Repeats here match on uuid and type, not action, so a pending add or delete for
                // the same item can be replaced by this record.
                if (history.getUuid().equals(info.getUuid()) && (history.getType() == info.getType())) {
                    // 相同操作，说明在短期内有快速反复操作
                    tmp = history;
                    break;
                }
            }
            if (tmp != null) {
                if (tmp.getActionType() != info.getActionType()) {
                    pendingHistory.remove(tmp);
                    // Removed by id, unlike saveAction, which removes by uuid, owner and action.
                    historyDao.removeById(tmp.getId());
                    pendingHistory.add(info);
                    historyDao.add(info);
                }
            } else {
                pendingHistory.add(info);
                // 记录到本地，用于同步到服务器
                historyDao.add(info);
            }
            uploadResource(resource);
        }

        /**
         * Records a delete for an item given by id and type and, like addHistory, uploads the
         * queue head.
         */
        public void recordDelete(String cataId, String uuid, int type) {
            if (AccountManager.getInstance().isAccountIncomplete()) {
                return;
            }
            Log.i(tag, "delete " + uuid);
            RssActionHistory info = new RssActionHistory();
            info.setAction(2);
            // Types 5, 17 and 16 store only the uuid; 10 and 0 also store cataId; others also
            // store the uuid as dxid.
            if (type == 5 || type == 17 || type == 16) {
                info.setUuid(uuid);
                info.setType(type);
            } else {
                if (type == 10 || type == 0) {
                    info.setCataId(cataId);
                    info.setUuid(uuid);
                    info.setType(type);
                } else {
                    info.setDxid(uuid);
                    info.setUuid(uuid);
                    info.setType(type);
                }
            }
            // Id is set after the fields above; nextId still gives a value greater than any
            // earlier one.
            info.setId(nextId());

            info.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            info.setActionType(0);
            RssActionHistory tmp = null;
            for (RssActionHistory history : pendingHistory) {
                if (history.getUuid().equals(info.getUuid()) && (history.getType() == info.getType())) {
                    // 相同操作，说明在短期内有快速反复操作
                    tmp = history;
                    break;
                }
            }
            if (tmp != null) {
                if (tmp.getActionType() != info.getActionType()) {
                    pendingHistory.remove(tmp);
                    historyDao.removeById(tmp.getId());
                    pendingHistory.add(info);
                    historyDao.add(info);
                }
            } else {
                pendingHistory.add(info);
                // 记录到本地，用于同步到服务器
                historyDao.add(info);
            }
            uploadNextHistory();
        }

        /**
         * The loop does not break, so the last queued record with this key is chosen, for example
         * of two queued records for key k the later one is uploaded.
         */
        private void uploadResource(Resource resource) {
            RssActionHistory history = null;
            for (RssActionHistory pending : pendingHistory) {
                if (pending.getUuid().equals(resource.getKey())) {
                    history = pending;
                }
            }
            // If the record is no longer in the queue when removed, another path has taken it, so
            // it is not uploaded twice from here.
            if (history == null || !pendingHistory.remove(history)) {
                return;
            }
            // While a fetch runs, the record is already out of the queue but still in the store;
            // the next sync() reloads it.
            if (currentTask == null || currentTask.getStatus() == MyAsyncTask.Status.FINISHED) {
                uploadTask = new CloudActionTask();
                uploadTask.setCallback(new AddResultCallback(history));
                if (history.getAction() == 1) {
                    List<NameValuePair> list = new ArrayList<NameValuePair>();
                    String content = resource.getContent();
                    // Add uploads carry the resource content as the "content" parameter; deletes
                    // and updates are sent without parameters.
                    list.add(new BasicNameValuePair("content", content));
                    uploadTask.setParams(list);
                    int type = 0;
                    try {
                        type = NBSJSONObjectInstrumentation.init(resource.getContent()).optInt("_source_");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    uploadTask.execute();
                } else if (history.getAction() == 2) {
                    uploadTask.execute();
                } else if (history.getAction() == 3) {
                    uploadTask.execute();
                }
            }
        }

        /***
         * 取出下一条待同步的操作记录并上传
         */
        private void uploadNextHistory() {
            // poll removes the head, so each call takes exactly one record whether or not it is
            // then uploaded.
            RssActionHistory history = pendingHistory.poll();
            if (history == null) {
                return;
            }
            if (currentTask == null || currentTask.getStatus() == MyAsyncTask.Status.FINISHED) {
                uploadTask = new CloudActionTask();
                uploadTask.setCallback(new AddResultCallback(history));
                // do upload
                int type = history.getType();
                // Only actions 1 and 2 are uploaded here; an action 3 record polled from the queue
                // is left in the store.
                if (history.getAction() == 1) {
                    if (type == 10 || type == 0) {
                        String uuid = history.getUuid();
                        if (AccountManager.getInstance().isAccountIncomplete()) {
                            return;
                        }
                        if (uuid != null) {
                            uploadTask.execute();
                        }
                    } else {
                        String cataId = history.getCataId();
                        if (cataId == null) {
                            cataId = "";
                        }
                        String uuid = history.getUuid();
                        // A missing uuid falls back to dxid; with neither, the record is dropped
                        // from the queue without an upload.
                        if (uuid == null) {
                            uuid = history.getDxid();
                        }
                        if (uuid != null) {
                            uploadTask.execute();
                        }
                    }
                } else if (history.getAction() == 2) {
                    if (type == 10 || type == 0) {
                        String uuid = history.getUuid();
                        String cataId = history.getCataId();
                        if (AccountManager.getInstance().isAccountIncomplete()) {
                            return;
                        }
                        if (uuid != null) {
                            uploadTask.execute();
                        }
                    } else {
                        String cataId = history.getCataId();
                        if (cataId == null) {
                            cataId = "";
                        }
                        String uuid = history.getUuid();
                        if (uuid == null) {
                            uuid = history.getDxid();
                        }
                        if (uuid != null) {
                            uploadTask.execute();
                        }
                    }
                }
            }
        }

        class AddResultCallback extends TaskCallbackAdapter {

            private RssActionHistory history;

            private AddResultCallback(RssActionHistory history) {
                this.history = history;
            }

            @Override
            public void onPostExecute(Object o) {
                // The task result is an Integer status code: 0 re-queues the record, 1 and 3
                // remove it from the store, 2 keeps it stored but out of the queue.
                int result = (Integer) o;
                switch (result) {
                    case 0:
                        // Back in the queue only; the stored copy was never removed, so a later
                        // sync also sees it.
                        SyncManager.this.pendingHistory.add(history);
                        Log.i(tag, " cloud sync add failed!");
                        break;
                    case 1:
                        // Case 1 has no break and falls into case 3, so success logs both messages
                        // and removes the stored record.
                        Log.i(tag, " cloud sync add success!");
                    case 3:
                        Log.i(tag, " cloud sync add failed, already exist!");
                        historyDao.removeById(history.getId());
                        break;
                    case 2:
                        // Not re-queued; the record stays in the store and is read again by the
                        // next sync().
                        Log.i(tag, " cloud sync add failed, unlogin!");
                        break;
                    default:

                }

            }
        }

        class FetchResultCallback extends TaskCallbackAdapter {

            /**
             * Carries the ignoreHistory value passed to requestSync, not the fetch result, which
             * arrives in onPostExecute.
             */
            private boolean fetchSucceeded = true;

            private FetchResultCallback(boolean fetchSucceeded) {
                this.fetchSucceeded = fetchSucceeded;
            }

            @Override
            public void onPostExecute(Object o) {
                boolean result = (Boolean) o;
                // When history was kept, local subscriptions named by pending delete records are
                // removed so the fetched data does not bring them back.
                if (!fetchSucceeded) {
                    for (RssActionHistory next : SyncManager.this.pendingHistory) {
                        if (next.getAction() == 2) {
                            collectionDao.delete(next.getUuid(), next.getSchoolId(), next.getOwner());
                        }
                    }
                }
                // Each uploadNextHistory call polls one record, so this loop ends once every
                // queued record has been taken; records that fail come back later through
                // AddResultCallback.
                while (!SyncManager.this.pendingHistory.isEmpty()) {
                    uploadNextHistory();
                }
                // Listeners hear of a finished sync only when the fetch reported true; a failed
                // fetch notifies no one.
                if (listeners != null && result) {
                    Iterator<SyncListener> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        SyncListener next = iterator.next();
                        next.onSyncFinished();
                    }
                }
            }
        }
    }

    /**
     * Gives strictly increasing ids: with lastId 1000 and the clock also at 1000 the result is
     * 1001, and a clock at 2000 gives 2000.
     */
    private long nextId() {
        long currentTime = System.currentTimeMillis();
        if (lastId >= currentTime) {
            currentTime = lastId + 1;
        }
        lastId = currentTime;
        return currentTime;
    }
}
