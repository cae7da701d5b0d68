/*
 * Keeps the signed-in account's resources as an in-memory folder tree and keeps that tree in step
 * with a local ResourceDao and the server. The tree hangs under a synthetic root folder with cfid
 * -1. A sync downloads changes made since a per-account timestamp, then parses them and writes
 * them to the DAO on the loader's background thread. refreshResources rebuilds the tree on a
 * worker thread and swaps it in on the main thread, between ChangeObserver onStart and onEnd.
 * Deletes and collections write the DAO first, then update the tree and post to the server; moves
 * go to the server first. Busy flags stop overlapping requests and are cleared by runnables posted
 * to mainHandler.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;

import com.elnoren.core.AppContextHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.dao.ControlDao;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.ui.FolderPicker;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.util.VideoUploadUtils;
import com.elnoren.mobile.webapp.ui.TaskStateNotifier;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.util.AppConfig;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.AppVersion;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ResourceManager {

    public static final String RM_STATUS_SUFFIX = "_rm_status";
    public static final String SELF_SUBJECT_KEY = "sp_rm_selfsubject";

    // 缓存当前登录的账号，控制数据的同步和加载
    private static Account currentAccount;
    /**
     * Account that started the sync now running. doSync compares it with currentAccount to drop a
     * busy flag left by an earlier account, and the completion handler compares it with the
     * captured account to throw away results that arrive after a switch.
     */
    private Account syncAccount;
    /**
     * Account that started the current loadControls request. It is used only to decide whether a
     * controlLoading flag left by another account should be ignored.
     */
    private Account controlAccount;

    // 保存资源数据（资源数据同步完成会重置结构）
    private static Resource rootResource = createRootResource();
    /**
     * Handler bound to the main looper. Every tree swap, flag reset and callback in this class is
     * posted through it, so listeners and the plain boolean flags are touched from the main thread
     * once background work ends.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    // 资源数据变更监听器
    private Set<ChangeObserver> observers = new HashSet<>();

    // 资源数据同步状态
    private boolean syncing;
    /**
     * Set when a caller asks for the tree to be rebuilt after a sync. doSync only ever raises it
     * (false to true), so after one syncWithCallback a later plain syncResources also ends in a
     * rebuild.
     */
    private boolean pendingRefresh;

    // 门户、频道等数据同步状态
    private boolean controlLoading;

    // 订阅的内容列表更新状态
    private boolean subscriptionLoading;
    /**
     * Listeners told about refreshSubscriptions progress. It is a HashSet, so adding one listener
     * twice still gives one call. Add or remove only outside onStart, onSuccess and onFailure,
     * because the set is being iterated while those run.
     */
    private Set<SubscriptionListener> subscriptionListeners = new HashSet<>();

    // 控制数据更新状态
    private boolean controlRefreshing;

    // 缓存资源数据同步时间戳
    private String timestampPrefs = "resource_timestamp";
    /**
     * The timestamp key is this prefix plus the uid inside the "resource_timestamp" preferences
     * file, for example uid "42" gives key "timestamp_42". Each account therefore keeps its own
     * sync point.
     */
    private String timestampKeyPrefix = "timestamp_";

    // 缓存控制数据
    private String controlPrefs = "control_list";
    /**
     * Key of the stored mcode in the "control_list" preferences file. getMcode reads it into the
     * control list URL.
     */
    private String mcodeKey = "mcode";
    /**
     * Key of the control load flag in the same "control_list" file. cacheControls sets it to true
     * after a control list parses with status 1.
     */
    private String loadStatusKey = "load_status";

    /**
     * The single shared instance. It is created on first request by either getInstance or
     * getInstanceForAccount, both using the same double-checked block.
     */
    private static ResourceManager instance;

    // 资源数据是否已同步成功
    private static boolean resourcesLoaded = false;

    /**
     * True from the moment doSync starts a request until its completion runnable clears it on the
     * main thread. A sync for a different account also clears it.
     */
    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Static, so it survives account switches until getInstanceForAccount or clearCache resets it.
     * It becomes true only when a sync for the still-current account finishes with status 1.
     */
    public boolean isLoaded() {
        return resourcesLoaded;
    }

    /**
     * Private so that instances come only from the two static factories.
     */
    private ResourceManager() {
    }

    /**
     * Observers sit in a plain HashSet that notifyStart and notifyEnd iterate, hence the
     * main-thread annotation. An observer added twice is stored once.
     */
    @MainThread
    public void addObserver(ChangeObserver observer) {
        observers.add(observer);
    }

    @MainThread
    public void removeObserver(ChangeObserver observer) {
        observers.remove(observer);
    }

    /**
     * Returns the shared instance without looking at the logged-in account, so currentAccount may
     * still be null. Callers that sync or refresh must go through getInstanceForAccount first,
     * because those paths read currentAccount.getUid().
     */
    @Deprecated
    public static ResourceManager getInstance() {
        if (instance == null) {
            synchronized (ResourceManager.class) {
                if (instance == null) {
                    instance = new ResourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Binds the instance to whichever account AccountManager reports now. On the first call, or
     * when the uid differs from the cached one, it stores the new account, empties the existing
     * root's children in place and marks the data as not loaded. Nothing here starts a sync;
     * callers follow up with syncResources or refreshResources.
     */
    public static ResourceManager getInstanceForAccount(Context context) {
        //当切换用户的时候,清除原有缓存，加载状态变成false
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (currentAccount == null ||
                !StringUtils.isEqual(account.getUid(), currentAccount.getUid())) {
            currentAccount = account;
            // rootResource starts non-null and refreshResources replaces it only with a newly
            // built root, so this creates one only if it was somehow cleared.
            if (rootResource == null) {
                rootResource = createRootResource();
            }
            // 保留根资源对象，只清空其子资源
            rootResource.setSubResource(new ArrayList<>());
            // Clearing the children in place keeps the same root object, so code that already
            // holds getRootResource() sees an empty tree rather than the old account's folders.
            // The parent link is dropped as well.
            rootResource.setParent(null);
            // The new account has not synced yet, so isLoaded() reports false until doSync
            // succeeds for it.
            resourcesLoaded = false;
        }
        if (instance == null) {
            synchronized (ResourceManager.class) {
                if (instance == null) {
                    instance = new ResourceManager();
                }
            }
        }
        return instance;
    }

    public Resource getRootResource() {
        return rootResource;
    }

    /**
     * Builds the synthetic top folder: cfid -1, the folder cataid "100000017", an empty key and a
     * FolderInfo with cfid -1 and the localized root name, stored as JSON content. buildTree casts
     * this root's getContents() to FolderInfo and attaches every entry whose cfid is -1.
     * loadFolderContents and lookupFolder also treat cfid -1 as the root.
     */
    public static Resource createRootResource() {
        Resource rootResource = new Resource();
        rootResource.setCfid(-1L);
        rootResource.setCataid("100000017");
        rootResource.setKey("");
        FolderInfo rootFolder = new FolderInfo();
        rootFolder.setFolderName(AppContextHolder.getString(R.string.note_root));
        rootFolder.setCfid(-1L);
        Gson gson = GsonProvider.getGson();
        // For a non-null Gson the instanceof test is true, so NBSGsonInstrumentation.toJson
        // performs the serialization. Either branch produces the FolderInfo as JSON text.
        rootResource.setContent(!(gson instanceof Gson) ? gson.toJson(rootFolder)
                : NBSGsonInstrumentation.toJson(gson, rootFolder));
        rootResource.setSubResource(new ArrayList<Resource>());
        return rootResource;
    }

    // 查找指定资源
    public static Resource findResource(Resource parentFolder, String cataid, String key) {
        // Breadth-first search. It checks the start node itself, then scans child lists level by
        // level and returns the first entry whose cataid and key both match, or null. Only folder
        // entries (cataid "100000017") are enqueued for descent. Example: root holds folder A, A
        // holds item X; the root's list is scanned and A queued, then A's list yields X.
        if (parentFolder == null) {
            return null;
        }
        if (StringUtils.isEqual(parentFolder.getCataid(), cataid)
                && StringUtils.isEqual(parentFolder.getKey(), key)) {
            return parentFolder;
        }

        Queue<Resource> q = new ArrayDeque<>();
        q.add(parentFolder);
        while (q.size() != 0) {
            // Non-folder nodes are never enqueued, so every polled node is the start node or a
            // folder. A null child list just ends that branch.
            List<Resource> resources = q.poll().getSubResource();
            if (resources == null) {
                continue;
            }
            for (Resource resource : resources) {
                if (resource == null) {
                    continue;
                }
                if (StringUtils.isEqual(resource.getCataid(), cataid)
                        && StringUtils.isEqual(resource.getKey(), key)) {
                    return resource;
                }
                // A folder with a null child list is not queued, which keeps the null check above
                // from being the only guard for folders.
                if (StringUtils.isEqual(resource.getCataid(), "100000017")
                        && resource.getSubResource() != null) {
                    q.add(resource);
                }
            }
        }
        return null;
    }

    // 删除指定资源
    public static void removeResources(Resource parentFolder, List<Resource> toBeDeletedDataList) {
        // Works on a copy so the caller's list is left untouched. Each target is crossed off the
        // copy once a tree entry with the same cataid and key is unlinked, so one target removes
        // at most the first matching entry found in breadth-first order.
        List<Resource> toBeDeletedData = new ArrayList<>();
        toBeDeletedData.addAll(toBeDeletedDataList);
        Queue<Resource> q = new ArrayDeque<>();
        q.add(parentFolder);
        // The walk stops as soon as every target has been found, so the rest of the tree is not
        // scanned.
        while (q.size() != 0 && !toBeDeletedData.isEmpty()) {
            List<Resource> resources = q.poll().getSubResource();
            if (resources == null) {
                continue;
            }
            for (Iterator<Resource> iterator = resources.iterator();
                 iterator.hasNext() && !toBeDeletedData.isEmpty(); ) {
                Resource subResource = iterator.next();
                // Compares the current tree entry against every still-pending target by cataid and
                // key; identity of the objects does not matter.
                Iterator<Resource> it = toBeDeletedData.iterator();
                while (it.hasNext()) {
                    Resource toBeDeletedResource = it.next();
                    if (StringUtils.isEqual(subResource.getCataid(), toBeDeletedResource.getCataid())
                            && StringUtils.isEqual(subResource.getKey(), toBeDeletedResource.getKey())) {
                        iterator.remove();
                        it.remove();
                    }
                }
                // A folder is queued even when it was just unlinked, so targets inside a removed
                // folder are still found and crossed off.
                if (StringUtils.isEqual(subResource.getCataid(), "100000017")) {
                    q.add(subResource);
                }
            }
        }
    }

    // 统计文件夹下资源的数量
    public static int countFiles(Resource parentFolder) {
        // Counts non-folder entries at every depth below parentFolder; folders are walked but not
        // counted. Example: root holds folder F and item a, F holds items b and c, giving a result
        // of 3.
        Queue<Resource> q = new ArrayDeque<>();
        q.add(parentFolder);
        int count = 0;
        while (q.size() != 0) {
            List<Resource> resources = q.poll().getSubResource();
            if (resources == null) {
                continue;
            }
            for (Resource resource : resources) {
                if (resource == null) {
                    continue;
                }
                if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                    q.add(resource);
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    // 构建资源树
    public static void buildTree(Resource parentFolder, List<Resource> allResource) {
        // Recursively attaches children. From allResource it takes every entry whose cfid equals
        // this folder's own FolderInfo cfid, sets its parent and installs the list as the folder's
        // children. It removes those entries from allResource so deeper calls scan less, then
        // recurses into child folders. The caller's list is consumed, and entries whose cfid
        // matches no reachable folder stay in it. Example: root cfid -1; A (folder, cfid -1,
        // content cfid 5), b (cfid 5), c (cfid 9) gives root→A→b, with c left over.
        FolderInfo folderInfo = (FolderInfo) parentFolder.getContents();
        List<Resource> subResources = new ArrayList<>();
        for (Resource resource : allResource) {
            if (resource.getCfid() == folderInfo.getCfid()) {
                resource.setParent(parentFolder);
                subResources.add(resource);
            }
        }
        // Removing the matched entries here also means an entry can be attached to at most one
        // folder in this pass.
        allResource.removeAll(subResources);
        // The old child list of parentFolder is replaced, not merged, so calling this on a
        // populated folder discards its previous children.
        parentFolder.setSubResource(subResources);
        for (Resource resource : subResources) {
            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                buildTree(resource, allResource);
            }
        }
    }

    // 在缓存的资源数据中查找指定资源
    public Resource findInRoot(String cataid, String key) {
        // Searches the tree currently in memory, not the database. It finds nothing right after an
        // account switch or before the first refreshResources completes.
        return findResource(rootResource, cataid, key);
    }

    /**
     * Called by refreshResources before the rebuild starts. A null entry in the set, which a
     * HashSet allows once, is skipped.
     */
    public void notifyStart() {
        for (ChangeObserver observer : observers) {
            if (observer != null) {
                observer.onStart();
            }
        }
    }

    /**
     * Called after the new tree is swapped in, after deleteResources prunes the tree and when
     * updateResource's matcher accepts a change.
     */
    public void notifyEnd() {
        for (ChangeObserver observer : observers) {
            if (observer != null) {
                observer.onEnd();
            }
        }
    }

    // 读取数据库，更新内存中的资源数据，此过程耗时，需在后台线程完成
    public void refreshResources(final Context context) {
        // With no context, neither onStart nor onEnd fires.
        if (context == null) {
            return;
        }
        // onStart fires on the calling thread before the worker exists, so observers see it ahead
        // of the matching onEnd.
        notifyStart();
        //子线程数据库交互
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // currentAccount is read on the worker when it runs, so getInstanceForAccount must
                // have bound an account first. The query returns every row stored for that uid.
                List<Resource> allResource = ResourceDao
                        .getInstance(appContext)
                        .getByOwner(currentAccount.getUid());
                // 将所有资源转为树形结构
                final Resource resource = createRootResource();
                buildTree(resource, allResource);
                // Assigning the new root on the main thread and then calling notifyEnd means
                // observers re-read getRootResource() only after the swap. References to the old
                // root obtained earlier keep pointing at the old tree.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //数据赋值
                        rootResource = resource;
                        notifyEnd();
                    }
                });
            }
        }).start();
    }

    // 同步资源数据到缓存表
    public void syncResources(Context context) {
        // No callback. A rebuild happens afterwards only if pendingRefresh was already raised by
        // an earlier syncWithCallback.
        doSync(context, null, false);
    }

    // 同步资源数据，完成后刷新内存数据，并回调
    public void syncWithCallback(Context context, StatusCallback callback) {
        // Asks for the tree to be rebuilt once the downloaded data has been cached, and reports
        // start and result through the callback.
        doSync(context, callback, true);
    }

    /**
     * Starts one incremental sync. Repeats are blocked while a sync for the same account runs. It
     * also loads controls, reads this account's last timestamp and requests the sync URL through a
     * DataLoadThread. When the loader reports fromLocal, the response is parsed and cached in the
     * background, then the outcome is reported on the main thread. Callers must have bound
     * currentAccount through getInstanceForAccount.
     */
    private void doSync(final Context context, final StatusCallback callback, boolean needRefresh) {
        // Acts as a logical OR: a pending rebuild request survives a later call that does not need
        // one.
        if (!pendingRefresh) {
            pendingRefresh = needRefresh;
        }
        //判断一下有没有修改过account
        if (syncAccount == null || !StringUtils.isEqual(syncAccount.getUid(), currentAccount.getUid())) {
            // A sync still flagged for an earlier account no longer blocks this one; that earlier
            // sync's result is dropped later by the uid check. Example: user A's sync is running,
            // the user switches to B, and B's call starts a new sync.
            syncing = false;
        }
        // A repeat call for the same account while a sync runs is ignored, and its callback
        // receives neither onStart nor onResult.
        if (syncing) {
            return;
        }
        syncing = true;
        syncAccount = currentAccount;
        // syncAccount is already updated, but the flag is cleared again so a later call with a
        // context is not blocked. No callback fires in this case.
        if (context == null) {
            syncing = false;
            return;
        }
        // Control loading is started on every sync attempt; it has its own busy flag and
        // per-account check, so it is skipped if already running.
        loadControls(context, null);
        // The account is captured so that parsing, caching and the final uid check all use the
        // account that started this sync, even if currentAccount changes meanwhile.
        final Account account = currentAccount;
        // Null when this uid has never synced or after clearCache; cacheResources then replaces
        // all of the owner's rows instead of merging changes.
        final String timestamp = getTimestamp(context, account.getUid());
        if (callback != null) {
            callback.onStart();
        }
        Bundle bundle = new Bundle();
        //开始同步
        bundle.putString("apiUrl", ApiUrls.getResourceSyncUrl(timestamp));
        // Loader id 0 with only the URL in the bundle; the request and its callback run on the
        // loader's own thread.
        DataLoadThread loadThread = new DataLoadThread(context.getApplicationContext(), 0, bundle);
        loadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, boolean fromLocal, int loaderId, final Result result) {
                //数据加载完成
                if (fromLocal) {
                    // Parsing runs only when the loader reports fromLocal. parseResources turns a
                    // JSON result of 1 into status 1 with a ResourceListData, which cacheResources
                    // then writes to the DAO and uses to advance the stored timestamp.
                    parseResources(account.getUid(), account.getFid(), result);
                    cacheResources(context, account.getUid(), timestamp, result);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //账号已发生变更
                        if (!StringUtils.isEqual(account.getUid(), syncAccount.getUid())) {
                            // Results for an account that is no longer the sync account are
                            // dropped. The callback is not called and syncing is left alone,
                            // because it now belongs to the newer sync.
                            return;
                        }
                        // Status 1 is what parseResources sets on a JSON result of 1. Any other
                        // status is reported as a failure together with the loader's message.
                        if (result.getStatus() == 1) {
                            resourcesLoaded = true;
                            // Also sends state 1 to TaskStateNotifier, as refreshSubscriptions and
                            // notifyDataChanged do.
                            TaskStateNotifier.getInstance().notifyStateChanged(1);
                            if (callback != null) {
                                callback.onResult(true, result.getMessage());
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false, result.getMessage());
                            }
                        }
                        // The flag is cleared only after the callback, so a new sync started from
                        // inside onResult is still rejected.
                        syncing = false;
                        // The rebuild runs only when this response went through the parse and
                        // cache step and a rebuild was requested. getInstanceForAccount is called
                        // again, so it may rebind the account before refreshing.
                        if (fromLocal && pendingRefresh) {
                            ResourceManager.getInstanceForAccount(context).refreshResources(context);
                        }
                    }
                });
            }
        });
        loadThread.start();
    }

    // 加载频道、门户等控制数据
    public void loadControls(final Context context, final RefreshCallback callback) {
        // Same pattern as doSync, using controlAccount and controlLoading: a request flagged for
        // another account is ignored and a same-account repeat is dropped. context must be
        // non-null because getApplicationContext is called on it.
        if (controlAccount == null ||
                !StringUtils.isEqual(controlAccount.getUid(), currentAccount.getUid())) {
            controlLoading = false;
        }
        if (controlLoading) {
            return;
        }
        controlLoading = true;
        controlAccount = currentAccount;
        Context appContext = context.getApplicationContext();
        // The URL carries the stored mcode, or null when none has been saved.
        String url = ApiUrls.getControlListUrl(getMcode(context));
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        DataLoadThread loadThread = new DataLoadThread(appContext, 0, bundle);
        loadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, boolean fromLocal, int loaderId, final Result result) {
                if (fromLocal) {
                    // On fromLocal the response is parsed into ResControl entries and, if status
                    // becomes 1, saved to ControlDao and the load flag set.
                    parseControls(result);
                    cacheControls(context, result);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike doSync there is no account check here; the flag is cleared and
                        // the callback runs even if the account changed in the meantime.
                        controlLoading = false;
                        if (callback != null) {
                            callback.onResult(result.getStatus() == 1);
                        }
                    }
                });
            }
        });
        loadThread.start();
    }

    // 更新内存中的指定资源
    public void updateResource(Resource resource, ResourceMatcher matcher) {
        // Finds the tree entry with the same cataid and key and passes the incoming resource as a
        // and the tree entry as b. This method writes nothing itself: any change to the tree entry
        // must be made inside matches. Observers get onEnd only when an entry was found and
        // matches returned true.
        Resource target = findInRoot(resource.getCataid(), resource.getKey());
        if (target != null && matcher.matches(resource, target)) {
            notifyEnd();
        }
    }

    // 删除指定资源
    public void deleteResource(Context context, Resource resource, OperationCallback callback) {
        // Wraps the single resource in a list so it shares the batch path and its callbacks.
        List<Resource> resourceList = new ArrayList<>();
        resourceList.add(resource);
        deleteResources(context, resourceList, callback);
    }

    // 批量删除资源
    public void deleteResources(final Context context, List<Resource> resources, final OperationCallback callback) {
        // onPrepare runs on the calling thread. A worker then collects the stored rows for the
        // requested items plus every descendant of requested folders and hands them to
        // reinsertAll. On the main thread the tree is pruned, observers and onSuccess are told,
        // and another worker posts the deletion to the server, whose outcome arrives through
        // onFailure. The account comes from AccountManager, not from currentAccount.
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getCurrentAccount();
        if (callback != null) {
            callback.onPrepare(resources);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Resource> toBeDeletedData = new ArrayList<>();
                ResourceDao resourceDao = ResourceDao.getInstance(appContext);
                // The whole owner's row list is loaded once and consumed below, so each stored row
                // can be collected at most once.
                List<Resource> resourceList = resourceDao.getByOwner(account.getUid());
                Queue<Resource> q = new ArrayDeque<>();
                //分离移除文件
                for (Resource deletedResource : resources) {
                    // Each requested item matches at most one stored row (the break), and that row
                    // leaves the working list so the folder pass cannot add it again. Requested
                    // items not stored locally are skipped and are not sent to the server.
                    Iterator<Resource> it = resourceList.iterator();
                    while (it.hasNext()) {
                        Resource reserveResource = it.next();
                        if (StringUtils.isEqual(deletedResource.getCataid(), reserveResource.getCataid())
                                && StringUtils.isEqual(deletedResource.getKey(), reserveResource.getKey())) {
                            // The caller's own Resource object is collected, with its owner and
                            // unitId overwritten by the current account's values.
                            deletedResource.setOwner(account.getUid());
                            deletedResource.setUnitId(account.getFid());
                            toBeDeletedData.add(deletedResource);
                            if (StringUtils.isEqual(deletedResource.getCataid(), "100000017")) {
                                q.add(deletedResource);
                            }
                            it.remove();
                            break;
                        }
                    }
                }
                //分离移除文件夹
                while (q.size() != 0) {
                    // Breadth-first over requested folders. Each remaining row whose cfid equals
                    // the folder's content cfid is a child; child folders are queued in turn.
                    // Example: deleting F (content cfid 7) with rows b (cfid 7), G (folder, cfid
                    // 7, content cfid 9) and h (cfid 9) collects b and G, then h.
                    FolderInfo folderInfo = (FolderInfo) q.poll().getContents();
                    Iterator<Resource> it = resourceList.iterator();
                    while (it.hasNext()) {
                        Resource reserveResource = it.next();
                        if (reserveResource.getCfid() == folderInfo.getCfid()) {
                            reserveResource.setOwner(account.getUid());
                            reserveResource.setUnitId(account.getFid());
                            toBeDeletedData.add(reserveResource);
                            if (StringUtils.isEqual(reserveResource.getCataid(), "100000017")) {
                                q.add(reserveResource);
                            }
                            it.remove();
                        }
                    }
                }
                // The collected rows go to the DAO in one call: requested items first, then
                // descendants in breadth-first order.
                resourceDao.reinsertAll(toBeDeletedData);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 从内存中删除目标资源，更新资源树形结构
                        removeResources(rootResource, resources);
                        // The tree is pruned with the caller's list, not the collected one;
                        // descendants leave the tree with their removed folder. removeResources
                        // reads rootResource here on the main thread.
                        notifyEnd();

                        if (callback != null) {
                            // onSuccess reports the local step only, with all true and no message,
                            // before any server request is made.
                            callback.onSuccess(true, null, account.getUid(), resources);
                        }

                        // 如果需要远程同步，对未完成的操作做上传后台处理
                        if (toBeDeletedData.isEmpty()) {
                            // Nothing matched locally, so no request is sent and onFailure(true,
                            // "操作成功") closes the operation right after onSuccess.
                            if (callback != null) {
                                callback.onFailure(true, "操作成功", account.getUid(), resources);
                            }
                            return;
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Stays -1 if the request throws or returns an empty body, and the
                                // finally block then reports failure.
                                int result = -1;
                                try {
                                    String url = ApiUrls.getDeleteResourceUrl();
                                    MultipartEntity multipartEntity = new MultipartEntity();
                                    // The request carries uid, the app version name and a data
                                    // field holding a JSON array of {cataid, key}, one element for
                                    // every collected row including descendants.
                                    multipartEntity.addPart("uid", new StringBody(account.getUid(), Charset.forName("UTF-8")));
                                    multipartEntity.addPart("version", new StringBody(AppVersion.versionName, Charset.forName("UTF-8")));
                                    JSONArray jsonArray = new JSONArray();
                                    for (Resource deletedResource : toBeDeletedData) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("cataid", deletedResource.getCataid());
                                        jsonObject.put("key", deletedResource.getKey());
                                        jsonArray.put(jsonObject);
                                    }
                                    // For a non-null array the instanceof test is true, so
                                    // NBSJSONArrayInstrumentation.toString produces the text.
                                    multipartEntity.addPart("data", new StringBody(!(jsonArray instanceof JSONArray) ? jsonArray.toString()
                                            : NBSJSONArrayInstrumentation.toString(jsonArray), Charset.forName("UTF-8")));
                                    String resultStr = NetworkUtils.postMultipart(url, multipartEntity);
                                    if (!StringUtils.isEmpty(resultStr)) {
                                        JSONObject jResult = NBSJSONObjectInstrumentation.init(resultStr);
                                        // optInt gives 0 when "result" is missing, which also
                                        // counts as failure below.
                                        result = jResult.optInt("result");
                                    }
                                    if (result == 1) {
                                        // Only after server success: for each requested item with
                                        // cataid "100000001" whose content names the current puid
                                        // as creator, local subscription files are removed. Items
                                        // created by others keep their files.
                                        for (Resource res : resources) {
                                            if (StringUtils.isEqual(res.getCataid(), "100000001")
                                                    && StringUtils.isEqual(ResourceUtils2.getCreatorPuid(res.getContent()), account.getPuid())) {
                                                //只建立于自己删除的基础上 别人不算
                                                //删除相关的话题订阅
                                                deleteLocalSubscript(res);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // A network or JSON failure lands here, leaving result at -1
                                    // or at whatever was parsed before the throw.
                                    e.printStackTrace();
                                } finally {
                                    // The finally block reports the server outcome on the main
                                    // thread in every case: onFailure with all true and "操作成功" on
                                    // result 1, otherwise false and "操作失败".
                                    final int resultCode = result;
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                if (resultCode == 1) {
                                                    callback.onFailure(true, "操作成功", account.getUid(), resources);
                                                } else {
                                                    callback.onFailure(false, "操作失败", account.getUid(), resources);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
            }
        }).start();
    }

    /**
     * Applies a share type to a folder and every folder below it. It only acts on folder entries,
     * only when the tree has children, and only when the argument's own FolderInfo differs from
     * shareType. The tree copy is then found and walked breadth-first; each folder's FolderInfo is
     * updated, its content string rewritten and the row written through ResourceDao.updateContent
     * on the calling thread. Non-folder entries are not changed.
     */
    public void updateShareType(Context context, Resource resource, int shareType) {
        if (!StringUtils.isEqual(resource.getCataid(), "100000017")) {
            return;
        }
        if (rootResource != null && rootResource.getSubResource() != null) {
            FolderInfo folderInfo = (FolderInfo) resource.getContents();
            // The comparison uses the argument's contents, not the tree copy's, so an argument
            // already carrying shareType leaves the tree untouched.
            if (folderInfo.getShareType() != shareType) {
                Resource targetFolder = ResourceManager.this.findInRoot(resource.getCataid(), resource.getKey());
                // A folder not present in the in-memory tree is not updated in the database
                // either.
                if (targetFolder == null) {
                    return;
                }
                Gson gson = GsonProvider.getGson();
                Queue<Resource> q = new ArrayDeque<>();
                q.add(targetFolder);
                while (q.size() != 0) {
                    Resource toBeUpdatedResource = q.poll();
                    ((FolderInfo) toBeUpdatedResource.getContents()).setShareType(shareType);
                    FolderInfo contents = (FolderInfo) toBeUpdatedResource.getContents();
                    // The content string is rebuilt from the updated FolderInfo so the JSON
                    // written to the database carries the new share type.
                    toBeUpdatedResource.setContent(!(gson instanceof Gson) ? gson.toJson(contents)
                            : NBSGsonInstrumentation.toJson(gson, contents));
                    // One DAO update per visited folder, run on whatever thread calls this method;
                    // uploadToFolder posts it to the main thread.
                    ResourceDao.getInstance(context).updateContent(toBeUpdatedResource);
                    if (toBeUpdatedResource.getSubResource() != null) {
                        for (Resource subResource : toBeUpdatedResource.getSubResource()) {
                            if (StringUtils.isEqual(subResource.getCataid(), "100000017")) {
                                q.add(subResource);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 只限订阅调用
     * 删除缓存目录 和缓存数据库中的数据没有考虑
     */
    public static void deleteLocalSubscript(Resource res) {
        // Acts only on cataid "100000001" entries with a non-null key. The key is cut after its
        // first underscore, so "12_abc" becomes "abc" and "a_b_c" becomes "b_c", while a key
        // without "_" is used whole. That name locates the directory under rootPath/subscript and
        // the zip under rootPath/subscript/temp.
        if (StringUtils.isEqual(res.getCataid(), "100000001") && res.getKey() != null) {
            String key = res.getKey();
            int start = res.getKey().indexOf("_");
            //去除_
            if (start != -1) {
                key = res.getKey().substring(start + 1);
            }
            //删除订阅包文件
            File zipFile = new File(AppConfig.rootPath + File.separator + "subscript" + File.separator + key);
            //删除订阅zip文件包
            File zipTempFile = new File(AppConfig.rootPath + File.separator + "subscript" + File.separator + "temp" + File.separator + key + ".zip");
            if (zipFile.exists()) {
                // The directory is handed to VideoUploadUtils.deleteFile, while the zip below is
                // removed with File.delete, whose boolean result is not checked.
                VideoUploadUtils.deleteFile(zipFile);
            }
            if (zipTempFile.exists()) {
                zipTempFile.delete();
            }
        }
    }

    // 资源移动到指定文件夹
    public void uploadToFolder(final Context context, final List<Resource> resources, final Resource targetFolder, final SyncCallback callback) {
        // The items are copied so that later changes to the caller's list do not alter what is
        // updated. The server is asked first, with uid, target cfid and a JSON array of {cataid,
        // key}. Only on status 1 are local rows given the new cfid and order. The tree is rebuilt
        // after every completed request. An exception while building the request is printed, and
        // in that case no callback fires at all.
        final List<Resource> items = new ArrayList<>();
        items.addAll(resources);
        try {
            JSONArray jsonArray = new JSONArray();
            for (Resource item : items) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cataid", item.getCataid());
                jsonObject.put("key", item.getKey());
                jsonArray.put(jsonObject);
            }
            //网络请求
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("uid", new StringBody(AccountManager.getInstance().getCurrentAccount().getUid(), Charset.forName("UTF-8")));
            // The target's cfid is sent as a decimal string, for example "-1" when moving to the
            // root.
            multipartEntity.addPart("cfid", new StringBody("" + ((FolderInfo) targetFolder.getContents()).getCfid(), Charset.forName("UTF-8")));
            multipartEntity.addPart("data", new StringBody(!(jsonArray instanceof JSONArray) ? jsonArray.toString()
                    : NBSJSONArrayInstrumentation.toString(jsonArray), Charset.forName("UTF-8")));
            String url = ApiUrls.getMoveResourceUrl();
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", url);
            if (callback != null) {
                callback.onStart();
            }
            // The caller's context is passed as is, together with the multipart body.
            DataLoadThread loadThread = new DataLoadThread(context, 0, bundle, multipartEntity);
            loadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, boolean fromLocal, int loaderId, final Result result) {
                    if (fromLocal) {
                        // Only fromLocal responses go through DataParser.parseResultStatus before
                        // the status check below.
                        DataParser.parseResultStatus(context, result);
                    }
                    if (result.getStatus() == 1) {
                        // The server's message is replaced with a fixed text on both outcomes, so
                        // callers see only success or failure.
                        result.setMessage("操作成功");
                        int i = 0;
                        // Orders are taken from a block ending just below getNextOrder(). Example:
                        // getNextOrder() returns 50 and 3 items are moved, so they receive 47, 48
                        // and 49 in list order.
                        int norder = ResourceDao.getInstance(context).getNextOrder() - items.size();
                        while (i < items.size()) {
                            Resource resource = items.get(i);
                            resource.setCfid(((FolderInfo) targetFolder.getContents()).getCfid());
                            if (StringUtils.isEqual(resource.getCataid(), "100000017")
                                    && ((FolderInfo) targetFolder.getContents()).getCfid() != -1L) {
                                // A folder moved into a non-root target takes the target's share
                                // type, including its sub-folders. updateShareType is posted to
                                // the main thread because it walks rootResource. Moving a folder
                                // to the root leaves its share type as it was.
                                final Resource movedFolder = resource;
                                final int shareType = ((FolderInfo) targetFolder.getContents()).getShareType();
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ResourceManager.this.updateShareType(context, movedFolder, shareType);
                                    }
                                });
                            }
                            resource.setOrder(norder++);
                            // Each moved row is written separately, with its new cfid and order,
                            // on the loader's thread.
                            ResourceDao.getInstance(context).updateLocation(resource);
                            i++;
                        }
                    } else {
                        // On failure no local row is changed, but the tree is still rebuilt below.
                        result.setMessage("操作失败");
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(result);
                            }
                            // The rebuild goes through getInstanceForAccount, so it also rebinds
                            // the account if it changed meanwhile.
                            ResourceManager.getInstanceForAccount(context).refreshResources(context);
                        }
                    });
                }
            });
            loadThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载指定文件夹下的资源
    public void loadFolderContents(Context context, final long cfid, final FolderLoadCallback callback) {
        // A null context returns without any callback. Otherwise rows in folder cfid are read
        // straight from the DAO, not from the tree. At the root they are reordered, and the list
        // is delivered on the main thread unless ActivityUtils reports the caller's context as
        // finishing.
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getCurrentAccount();
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Resource> resources = ResourceDao.getInstance(appContext)
                        .getByOwnerAndFolder(account.getUid(), cfid);
                // 根目录下 cataid 为 "0" 的资源放在第一位
                if (cfid == -1L) {
                    // Only at the root, the first entry with cataid "0" moves to index 0 and the
                    // others keep their order. Example: [a, b, Z(0), c] becomes [Z, a, b, c].
                    for (int i = 0; i < resources.size(); i++) {
                        if (StringUtils.isEqual(resources.get(i).getCataid(), "0")) {
                            if (i != 0) {
                                Resource temp = resources.remove(i);
                                resources.add(0, temp);
                            }
                            break;
                        }
                    }
                }
                //置顶的放到最顶
                List<Resource> tList = new ArrayList<>();
                // Entries with topsign 1 are then pulled out in their current order and put in
                // front, ahead of the "0" entry unless it is topped too. Example: [Z, a, T1, b,
                // T2] becomes [T1, T2, Z, a, b].
                for (Iterator<Resource> it = resources.iterator(); it.hasNext(); ) {
                    Resource resource = it.next();
                    if (resource.getTopsign() == 1) {
                        tList.add(resource);
                        it.remove();
                    }
                }
                resources.addAll(0, tList);

                // Without a callback the query still runs, but its result is discarded.
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityUtils.isFinishing(context)) {
                                if (callback != null) {
                                    callback.onLoaded(cfid, resources, account);
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    // 加载全部资源
    public void loadAllResources(Context context, final FolderListCallback callback) {
        // Returns every stored row of the current account as one flat list, with no tree and no
        // reordering. A null context returns without callbacks.
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getCurrentAccount();
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Resource> resources = ResourceDao.getInstance(appContext)
                        .getByOwner(account.getUid());
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityUtils.isFinishing(context)) {
                                if (callback != null) {
                                    callback.onLoaded(appContext, resources, account);
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    // 加载订阅的资源
    public void loadSubscribedResources(Context context, final ResourceListCallback callback) {
        // Needs a non-null context, since getApplicationContext is called on it directly. Rows
        // come from getInFoldersByOwner for the current uid and are delivered on the main thread
        // unless the caller's context is finishing.
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getCurrentAccount();
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Resource> resources = ResourceDao.getInstance(appContext)
                        .getInFoldersByOwner(account.getUid());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityUtils.isFinishing(context)) {
                            if (callback != null) {
                                callback.onLoaded(appContext, resources, account);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    // 加载指定类型的资源
    public void loadResourcesByType(Context context, final String cataid, final ResourceListCallback callback) {
        // Needs a non-null context. Returns the current account's stored rows of one cataid, for
        // example "100000017" for every folder, as a flat list.
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getCurrentAccount();
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Resource> resources = ResourceDao.getInstance(appContext)
                        .getByOwnerAndCata(account.getUid(), cataid);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityUtils.isFinishing(context)) {
                            if (callback != null) {
                                callback.onLoaded(appContext, resources, account);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Runs the same incremental sync request as doSync but reports to the subscription listeners.
     * It leaves syncing and resourcesLoaded alone and does not rebuild the tree. It is blocked by
     * subscriptionLoading alone, with no per-account check, and returns silently without notifying
     * listeners when the account is incomplete.
     */
    public void refreshSubscriptions(Context context) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        if (subscriptionLoading) {
            return;
        }
        // The flag is raised before the null check and lowered again on a null context, so a later
        // call is not blocked.
        subscriptionLoading = true;
        if (context == null) {
            subscriptionLoading = false;
            return;
        }
        // refreshControls has its own controlRefreshing flag, separate from the controlLoading
        // flag that loadControls uses, so both control requests can be in flight together.
        refreshControls(context, null);
        Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getCurrentAccount();
        final String uid = account.getUid();
        final String fid = account.getFid();
        // Reads the same per-uid timestamp as doSync, so whichever sync caches first moves the
        // timestamp forward for the other.
        final String timestamp = getTimestamp(context, uid);
        for (SubscriptionListener listener : subscriptionListeners) {
            if (listener != null) {
                listener.onStart();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.getResourceSyncUrl(timestamp));
        // Unlike doSync, the caller's context, not the application context, goes to the loader.
        DataLoadThread loadThread = new DataLoadThread(context, 0, bundle);
        loadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, boolean fromLocal, int loaderId, final Result result) {
                if (fromLocal) {
                    parseResources(uid, fid, result);
                    cacheResources(context, uid, timestamp, result);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getStatus() == 1) {
                            TaskStateNotifier.getInstance().notifyStateChanged(1);
                            for (SubscriptionListener listener : subscriptionListeners) {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        } else {
                            for (SubscriptionListener listener : subscriptionListeners) {
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            }
                        }
                        // Cleared only after every listener has been told, on the main thread.
                        subscriptionLoading = false;
                    }
                });
            }
        });
        loadThread.start();
    }

    /**
     * Fills result only when the raw body is non-empty and its "result" is 1. It then builds a
     * list from "data", skipping entries that lack cataid, key or content, and stores it with the
     * server's "timeStamp" as a ResourceListData at status 1. Any other body, or a parse error,
     * leaves result unchanged.
     */
    private void parseResources(String uid, String fid, Result result) {
        String rawResult = result.getRawData();
        if (!StringUtils.isEmpty(rawResult)) {
            try {
                JSONObject jResult = NBSJSONObjectInstrumentation.init(rawResult);
                if (jResult.optInt("result") == 1) {
                    // optString yields "" when timeStamp is missing, and that value is what
                    // cacheResources then stores.
                    String timestamp = jResult.optString("timeStamp");
                    List<Resource> resourceList = new ArrayList<>();
                    JSONArray jsonArray = jResult.optJSONArray("data");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                // A non-object element makes jsonObject null; the resulting
                                // exception is caught per element, so only that element is
                                // skipped.
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                Resource resource = new Resource();
                                resource.setOwner(uid);
                                resource.setUnitId(fid);
                                resource.setCataid(jsonObject.optString("cataid"));
                                resource.setKey(jsonObject.optString("key"));
                                resource.setCfid(jsonObject.optLong("cfid"));
                                JSONObject jContent = jsonObject.optJSONObject("content");
                                if (jContent != null) {
                                    // The nested content object is kept as JSON text; when it is
                                    // absent, content stays unset and the check below decides
                                    // whether to keep the entry.
                                    resource.setContent(!(jContent instanceof JSONObject) ? jContent.toString()
                                            : NBSJSONObjectInstrumentation.toString(jContent));
                                }
                                resource.setOrder(jsonObject.optInt("norder"));
                                resource.setTopsign(jsonObject.optInt("topsign"));
                                resource.setStatus(jsonObject.optInt("status"));
                                resource.setCataName(jsonObject.optString("cataName"));
                                resource.setId(jsonObject.optString("id"));
                                resource.setPraiseCnt(jsonObject.optInt("praiseCnt"));
                                resource.setSubscriberCnt(jsonObject.optInt("subscriberCnt"));
                                // An entry is kept only if cataid, key and content are all
                                // non-empty.
                                if (StringUtils.isEmpty(resource.getCataid())
                                        || StringUtils.isEmpty(resource.getKey())
                                        || StringUtils.isEmpty(resource.getContent())) {
                                    continue;
                                }
                                resourceList.add(resource);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    ResourceListData data = new ResourceListData();
                    data.setTimestamp(timestamp);
                    data.setResources(resourceList);
                    // The status is forced to 1 so that cacheResources and the completion handlers
                    // treat this response as a success.
                    result.setStatus(1);
                    result.setData(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only on status 1. With no stored timestamp the owner's rows are replaced outright;
     * otherwise the downloaded changes are merged through syncByOwner. The server's new timestamp
     * is then saved and sent with the next request.
     */
    private void cacheResources(Context context, String uid, String timestamp, Result result) {
        if (result.getStatus() == 1) {
            ResourceDao resourceDao = ResourceDao.getInstance(context);
            ResourceListData data = (ResourceListData) result.getData();
            String newTimestamp = data.getTimestamp();
            List<Resource> resourceList = data.getResources();
            if (StringUtils.isEmpty(timestamp)) {
                // 缓存为空时，直接使用最新数据替换缓存
                resourceDao.replaceByOwner(uid, resourceList);
            } else {
                // 缓存有数据时，更新变动的数据
                resourceDao.syncByOwner(uid, resourceList);
            }
            saveTimestamp(context, uid, newTimestamp);
        }
    }

    /**
     * Same request and parsing as loadControls, but the busy flag has no account check, and
     * context must be non-null because getApplicationContext is called on it. The callback gets
     * true only for status 1.
     */
    public void refreshControls(Context context, final RefreshCallback callback) {
        if (controlRefreshing) {
            return;
        }
        controlRefreshing = true;
        Context appContext = context.getApplicationContext();
        String url = ApiUrls.getControlListUrl(getMcode(context));
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        DataLoadThread loadThread = new DataLoadThread(appContext, 0, bundle);
        loadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, boolean fromLocal, int loaderId, final Result result) {
                if (fromLocal) {
                    parseControls(result);
                    cacheControls(context, result);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        controlRefreshing = false;
                        if (callback != null) {
                            callback.onResult(result.getStatus() == 1);
                        }
                    }
                });
            }
        });
        loadThread.start();
    }

    /**
     * Reads the raw body; a null or non-JSON body throws and is caught at the end, leaving result
     * unchanged. On "result" 1 each cataChannelList element becomes a ResControl, and the list and
     * mcode are stored as a ControlListData with status 1.
     */
    private void parseControls(Result result) {
        try {
            JSONObject jResult = NBSJSONObjectInstrumentation.init(result.getRawData());
            if (jResult.optInt("result") == 1) {
                List<ResControl> controlList = new ArrayList<>();
                String mcode = jResult.optString("mcode");
                JSONArray jsonArray = jResult.optJSONArray("cataChannelList");
                // A missing array ends the loop at once, so the status still becomes 1 and an
                // empty list is what gets saved. A bad element is skipped through the inner catch.
                for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                    try {
                        JSONObject jsonObject1 = jsonArray.optJSONObject(j);
                        ResControl control = new ResControl();
                        control.setAccountKey(jsonObject1.optString("accountKey"));
                        control.setAvailable(jsonObject1.optInt("available"));
                        control.setCataName(jsonObject1.optString("cataName"));
                        control.setCataid(jsonObject1.optString("cataid"));
                        control.setLoginId(jsonObject1.optInt("loginId"));
                        control.setLoginUrl(jsonObject1.optString("loginUrl"));
                        control.setNeedLogin(jsonObject1.optInt("needLogin"));
                        control.setOtherConfig(jsonObject1.optString("otherConfig"));
                        control.setUsable(jsonObject1.optString("usable"));
                        controlList.add(control);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                result.setStatus(1);
                ControlListData data = new ControlListData();
                data.setMcode(mcode);
                data.setControls(controlList);
                result.setData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a parsed status-1 result is saved: the controls go to ControlDao and the load flag is
     * set to true.
     */
    private void cacheControls(Context context, Result result) {
        if (result.getStatus() == 1) {
            ControlListData data = (ControlListData) result.getData();
            ControlDao controlDao = ControlDao.getInstance(context);
            controlDao.saveControls(data.getControls());
            saveLoadStatus(context, true);
        }
    }

    /**
     * Returns null with no context or when this uid has no saved timestamp, which makes the next
     * sync a full replace.
     */
    private String getTimestamp(Context context, String uid) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(timestampPrefs, Context.MODE_PRIVATE)
                .getString(timestampKeyPrefix + uid, null);
    }

    /**
     * commit writes synchronously. Callers reach this from the loader's background thread through
     * cacheResources.
     */
    private void saveTimestamp(Context context, String uid, String timestamp) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(timestampPrefs, Context.MODE_PRIVATE).edit()
                .putString(timestampKeyPrefix + uid, timestamp).commit();
    }

    /**
     * Clears the saved timestamps of every uid, not just the current one, so each account's next
     * sync replaces its rows wholesale. The in-memory tree and the control preferences are left
     * untouched.
     */
    public void clearCache(Context context) {
        if (context != null) {
            context.getSharedPreferences(timestampPrefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
        resourcesLoaded = false;
    }

    /**
     * Null with no context or before any mcode is saved; the value goes into the control list URL.
     */
    public String getMcode(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(controlPrefs, Context.MODE_PRIVATE).getString(mcodeKey, null);
    }

    public void saveMcode(Context context, String mcode) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(controlPrefs, Context.MODE_PRIVATE).edit().putString(mcodeKey, mcode).commit();
    }

    /**
     * False with no context or until a control list has been cached with status 1.
     */
    public boolean getLoadStatus(Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(controlPrefs, Context.MODE_PRIVATE).getBoolean(loadStatusKey, false);
    }

    public void saveLoadStatus(Context context, boolean status) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(controlPrefs, Context.MODE_PRIVATE).edit().putBoolean(loadStatusKey, status).commit();
    }

    // 根据资源查找所在的文件夹
    public void lookupFolder(Context context, final String cataid, final String key, final FolderLookupCallback callback) {
        // On a worker, reads the stored row for (uid, cataid, key). If its cfid is not -1, it
        // looks for the first folder row whose FolderInfo cfid matches. If none matches, or the
        // row sits at the root, it builds a stand-alone root folder (cfid -1, localized root name,
        // no key). A missing row gives null for both resource and folder. context must be
        // non-null.
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getCurrentAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Resource resource = ResourceDao.getInstance(appContext).getResource(account.getUid(), cataid, key);
                Resource folder = null;
                if (resource != null) {
                    if (resource.getCfid() != -1L) {
                        // Every folder row of the owner is scanned, with FolderInfo parsed through
                        // ResourceUtils2.getFolderInfo; the first match wins.
                        List<Resource> folders = ResourceDao.getInstance(appContext).getByOwnerAndCata(account.getUid(), "100000017");
                        for (Resource tempFolder : folders) {
                            FolderInfo folderInfo = ResourceUtils2.getFolderInfo(tempFolder);
                            if (folderInfo.getCfid() == resource.getCfid()) {
                                folder = tempFolder;
                                break;
                            }
                        }
                    }
                    // Also reached when the parent cfid matches no stored folder, so such a
                    // resource is reported as being at the root.
                    if (folder == null) {
                        // 资源位于根目录下
                        folder = new Resource();
                        folder.setCataid("100000017");
                        folder.setCfid(-1L);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // Same cfid and folderName fields that createRootResource stores,
                            // built here with JSONObject; a JSONException leaves the content
                            // unset.
                            jsonObject.put("cfid", -1);
                            jsonObject.put("folderName", AppContextHolder.getString(R.string.note_root));
                            folder.setContent(!(jsonObject instanceof JSONObject) ? jsonObject.toString()
                                    : NBSJSONObjectInstrumentation.toString(jsonObject));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                final Resource targetFolder = folder;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFound(cataid, key, resource, targetFolder);
                        }
                    }
                });
            }
        }).start();
    }

    // 检查资源是否存在
    public void checkResourceExists(Context context, final String cataid, final String key, final ExistsCallback callback) {
        // Checks only the local database under the current uid and reports the answer on the main
        // thread. context must be non-null.
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getCurrentAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Resource existResource = ResourceDao.getInstance(appContext).getResource(account.getUid(), cataid, key);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onChecked(cataid, key, existResource != null);
                        }
                    }
                });
            }
        }).start();
    }

    // 收藏资源到指定文件夹
    public void collectResource(final Context context, final Resource resource, final long cfid, final FavoriteCallback callback, final String successMsg, final String errorMsg) {
        // Saves a resource locally without uploading it and without refreshing the tree. If a row
        // with the same uid, cataid and key exists, success is reported and nothing is written.
        // Otherwise cfid, owner, unitId and order are set on the caller's object, it is saved, and
        // all four are put back, so the caller's object looks unchanged afterwards.
        final Context appContext = context.getApplicationContext();
        final Account account = AccountManager.getInstance().getCurrentAccount();
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The existence check ignores the folder, so collecting an item already stored in
                // another folder reports success without moving it.
                boolean exists = ResourceDao.getInstance(appContext).exists(account.getUid(), resource.getCataid(), resource.getKey());
                if (exists) {
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(appContext, true, successMsg == null ? "已收藏到我的-收藏" : successMsg);
                                }
                            }
                        });
                    }
                    return;
                }
                // 临时修改所在文件夹、所属账号和顺序后保存，保存后恢复
                long oldCfid = resource.getCfid();
                String oldOwner = resource.getOwner();
                String oldFid = resource.getUnitId();
                int oldNorder = resource.getOrder();
                resource.setCfid(cfid);
                resource.setOwner(account.getUid());
                resource.setUnitId(account.getFid());
                // The new row goes to the end of the ordering: it receives the DAO's next order
                // value.
                int norder = ResourceDao.getInstance(appContext).getNextOrder();
                resource.setOrder(norder);
                final boolean saved = ResourceDao.getInstance(appContext).saveResource(resource);
                resource.setCfid(oldCfid);
                resource.setOwner(oldOwner);
                resource.setUnitId(oldFid);
                resource.setOrder(oldNorder);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // A null successMsg or errorMsg falls back to the built-in texts,
                                // chosen by the save result.
                                String msg = saved ? (successMsg == null ? "已收藏到我的-收藏" : successMsg) : (errorMsg == null ? "收藏失败" : errorMsg);
                                callback.onResult(appContext, saved, msg);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    // 刷新资源列表并通知相关页面
    public void notifyDataChanged(Context context) {
        // refreshResources only starts a worker, so MyAndFriendsSubDataFragment and
        // TaskStateNotifier are told before the new tree is in place. A null context does nothing.
        if (context == null) {
            return;
        }
        getInstanceForAccount(context).refreshResources(context);
        MyAndFriendsSubDataFragment.refreshResource(context);
        TaskStateNotifier.getInstance().notifyStateChanged(1);
    }

    // 选择文件夹后收藏资源
    public void chooseFolderAndCollect(Context context, final Resource resource, final CollectCallback callback) {
        // Shows a folder picker. The chosen cfid is passed to collectIntoFolder, and the selected
        // folder Resource itself is not used.
        ResourceSelector selector = new ResourceSelector(context);
        selector.setOnFolderSelectedListener(new FolderPicker.OnFolderSelectedListener() {
            @Override
            public void onFolderSelected(long cfid, Resource selectedResource) {
                collectIntoFolder(context, resource, cfid, callback);
            }
        });
        selector.show();
    }

    // 收藏资源（收藏到指定文件夹）
    public void collectIntoFolder(final Context context, final Resource resource, final long cfid, final CollectCallback callback) {
        // A worker first checks whether the row already exists under the current uid. If it does
        // not, the row is saved into folder cfid. Then, on the main thread, onSuccess is called
        // and notifyDataChanged runs. A further worker then uploads the item, replaces the local
        // row with the server's copy on result 1, and reports the final outcome through onFailure
        // with its succeed flag.
        final Context appContext = context.getApplicationContext();
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        final String fid = AccountManager.getInstance().getCurrentAccount().getFid();
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Resource> items = new ArrayList<>();
                items.add(resource);
                ResourceDao resourceDao = ResourceDao.getInstance(appContext);
                // The lookup uses the current uid. The delete below then clears any stale copy
                // under the current uid.
                Resource existResource = resourceDao.getResource(uid, resource.getCataid(), resource.getKey());
                // Already collected: onSuccess and then onFailure are both called with succeed
                // true, so callers see the same closing call as after an upload. Nothing is
                // written, refreshed or uploaded.
                if (existResource != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityUtils.isFinishing(context)) {
                                if (callback != null) {
                                    callback.onSuccess(appContext, items, true, "已收藏到我的-收藏");
                                    callback.onFailure(appContext, items, true, "已收藏到我的-收藏");
                                }
                            }
                        }
                    });
                    return;
                }
                //如果没有该数据 删除原来的保存的位置
                resourceDao.deleteResource(uid, resource.getCataid(), resource.getKey());
                // 临时修改所属账号和文件夹后保存，保存后恢复
                String oldOwner = resource.getOwner();
                long oldCfid = resource.getCfid();
                resource.setOwner(uid);
                resource.setCfid(cfid);
                // The saved row is ordered after every existing one, taking getNextOrder().
                int norder = resourceDao.getNextOrder();
                resource.setOrder(norder);
                resource.set_flag(1);
                resourceDao.saveResource(resource);
                // Only owner, cfid and _flag are put back after the save; the new order stays on
                // the caller's object and is later sent inside no field but content.
                resource.setOwner(oldOwner);
                resource.setCfid(oldCfid);
                resource.set_flag(0);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityUtils.isFinishing(context)) {
                            if (callback != null) {
                                callback.onSuccess(appContext, items, true, "已收藏到我的-收藏");
                            }
                        }
                        // The refresh runs even when the caller's context is finishing, since it
                        // only needs the application context.
                        notifyDataChanged(appContext);
                        //收藏上传服务器
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int result = -1;
                                try {
                                    String url = ApiUrls.getCollectResourceUrl();
                                    MultipartEntity multipartEntity = new MultipartEntity();
                                    multipartEntity.addPart("uid", new StringBody(uid, Charset.forName("UTF-8")));
                                    multipartEntity.addPart("cataid", new StringBody(resource.getCataid(), Charset.forName("UTF-8")));
                                    multipartEntity.addPart("key", new StringBody(resource.getKey(), Charset.forName("UTF-8")));
                                    multipartEntity.addPart("cfid", new StringBody("" + cfid, Charset.forName("UTF-8")));
                                    multipartEntity.addPart("content", new StringBody(resource.getContent(), Charset.forName("UTF-8")));
                                    // source stays 0 when content is not JSON or has no
                                    // "_source_"; the request is still sent.
                                    int source = 0;
                                    try {
                                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(resource.getContent());
                                        source = jsonObject.optInt("_source_");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    multipartEntity.addPart("source", new StringBody("" + source, Charset.forName("UTF-8")));
                                    multipartEntity.addPart("version", new StringBody(AppVersion.versionName, Charset.forName("UTF-8")));
                                    String resultStr = NetworkUtils.postMultipart(url, multipartEntity);
                                    if (!StringUtils.isEmpty(resultStr)) {
                                        JSONObject jResult = NBSJSONObjectInstrumentation.init(resultStr);
                                        result = jResult.optInt("result");
                                        if (result == 1) {
                                            JSONObject jsonObject = jResult.optJSONObject("msg");
                                            if (jsonObject != null) {
                                                // On success the server's copy in "msg" replaces the
                                                // local row: it is deleted by owner, cataid and key,
                                                // then saved with the current uid and fid.
                                                Resource serverResource = ResourceUtils.parseResource(!(jsonObject instanceof JSONObject)
                                                        ? jsonObject.toString()
                                                        : NBSJSONObjectInstrumentation.toString(jsonObject));
                                                if (serverResource != null) {
                                                    serverResource.setOwner(uid);
                                                    serverResource.setUnitId(fid);
                                                    resourceDao.deleteResource(serverResource.getOwner(), serverResource.getCataid(), serverResource.getKey());
                                                    resourceDao.saveResource(serverResource);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    final int resultCode = result;
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The upload outcome arrives through onFailure:
                                            // succeed true with the success text on result 1,
                                            // otherwise false with "操作失败".
                                            if (resultCode == 1) {
                                                if (!ActivityUtils.isFinishing(context)) {
                                                    if (callback != null) {
                                                        callback.onFailure(appContext, items, true, "已收藏到我的-收藏");
                                                    }
                                                }
                                            } else {
                                                if (!ActivityUtils.isFinishing(context)) {
                                                    if (callback != null) {
                                                        callback.onFailure(appContext, items, false, "操作失败");
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
            }
        }).start();
    }

    // 取消收藏
    public void removeResource(Context context, Resource resource, CollectCallback callback) {
        // Wraps the single resource so it takes the batch uncollect path and its callbacks.
        List<Resource> resourceList = new ArrayList<>();
        resourceList.add(resource);
        removeFromCollection(context, resourceList, callback);
    }

    // 批量取消收藏
    public void removeFromCollection(final Context context, final List<Resource> resources, final CollectCallback callback) {
        // Same collection of rows and descendants as deleteResources, but it reports through
        // CollectCallback and rebuilds the tree through notifyDataChanged instead of pruning it.
        // It also leaves subscription files alone. uid and fid come from AccountManager when the
        // call is made.
        final Context appContext = context.getApplicationContext();
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        final String fid = AccountManager.getInstance().getCurrentAccount().getFid();
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Resource> toBeDeletedData = new ArrayList<>();
                ResourceDao resourceDao = ResourceDao.getInstance(appContext);
                List<Resource> resourceList = resourceDao.getByOwner(uid);
                Queue<Resource> q = new ArrayDeque<>();
                //分离移除文件
                for (Resource deletedResource : resources) {
                    // Each requested item claims at most one stored row, which then leaves the
                    // working list. The caller's object is what gets collected, with owner and
                    // unitId rewritten.
                    Iterator<Resource> it = resourceList.iterator();
                    while (it.hasNext()) {
                        Resource reserveResource = it.next();
                        if (StringUtils.isEqual(deletedResource.getCataid(), reserveResource.getCataid())
                                && StringUtils.isEqual(deletedResource.getKey(), reserveResource.getKey())) {
                            deletedResource.setOwner(uid);
                            deletedResource.setUnitId(fid);
                            toBeDeletedData.add(deletedResource);
                            if (StringUtils.isEqual(deletedResource.getCataid(), "100000017")) {
                                q.add(deletedResource);
                            }
                            it.remove();
                            break;
                        }
                    }
                }
                //分离移除文件夹
                while (q.size() != 0) {
                    // Breadth-first over requested folders, as in deleteResources: rows whose cfid
                    // equals the folder's content cfid are collected, and child folders are
                    // queued.
                    FolderInfo folderInfo = (FolderInfo) q.poll().getContents();
                    Iterator<Resource> it = resourceList.iterator();
                    while (it.hasNext()) {
                        Resource reserveResource = it.next();
                        if (reserveResource.getCfid() == folderInfo.getCfid()) {
                            reserveResource.setOwner(uid);
                            reserveResource.setUnitId(fid);
                            toBeDeletedData.add(reserveResource);
                            if (StringUtils.isEqual(reserveResource.getCataid(), "100000017")) {
                                q.add(reserveResource);
                            }
                            it.remove();
                        }
                    }
                }
                // The collected rows, requested items first and then descendants, go to the DAO in
                // a single call.
                resourceDao.reinsertAll(toBeDeletedData);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityUtils.isFinishing(context)) {
                            if (callback != null) {
                                callback.onSuccess(appContext, resources, true, null);
                                // When nothing matched locally, the closing onFailure(true)
                                // follows onSuccess at once, and no request is made below.
                                if (toBeDeletedData.isEmpty()) {
                                    callback.onFailure(appContext, resources, true, "操作成功");
                                }
                            }
                        }
                        // Runs whether or not the caller's context is finishing, so the tree and
                        // the pages are refreshed either way.
                        notifyDataChanged(appContext);

                        // 如果需要远程同步，对未完成的操作做上传后台处理
                        if (toBeDeletedData.isEmpty()) {
                            return;
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int result = -1;
                                try {
                                    String url = ApiUrls.getDeleteResourceUrl();
                                    MultipartEntity multipartEntity = new MultipartEntity();
                                    // uid, version and a JSON array of {cataid, key} for every
                                    // collected row make up the request, as in deleteResources.
                                    multipartEntity.addPart("uid", new StringBody(uid, Charset.forName("UTF-8")));
                                    multipartEntity.addPart("version", new StringBody(AppVersion.versionName, Charset.forName("UTF-8")));
                                    JSONArray jsonArray = new JSONArray();
                                    for (Resource deletedResource : toBeDeletedData) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("cataid", deletedResource.getCataid());
                                        jsonObject.put("key", deletedResource.getKey());
                                        jsonArray.put(jsonObject);
                                    }
                                    multipartEntity.addPart("data", new StringBody(!(jsonArray instanceof JSONArray) ? jsonArray.toString()
                                            : NBSJSONArrayInstrumentation.toString(jsonArray), Charset.forName("UTF-8")));
                                    String resultStr = NetworkUtils.postMultipart(url, multipartEntity);
                                    if (!StringUtils.isEmpty(resultStr)) {
                                        JSONObject jResult = NBSJSONObjectInstrumentation.init(resultStr);
                                        result = jResult.optInt("result");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    final int resultCode = result;
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The outcome is reported only while the caller's
                                            // context is not finishing: succeed true with "操作成功"
                                            // on result 1, otherwise false with "操作失败".
                                            if (resultCode == 1) {
                                                if (!ActivityUtils.isFinishing(context)) {
                                                    if (callback != null) {
                                                        callback.onFailure(appContext, resources, true, "操作成功");
                                                    }
                                                }
                                            } else {
                                                if (!ActivityUtils.isFinishing(context)) {
                                                    if (callback != null) {
                                                        callback.onFailure(appContext, resources, false, "操作失败");
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
            }
        }).start();
    }


    /**
     * Listeners are notified only by refreshSubscriptions. Register before calling it to receive
     * onStart for that run.
     */
    public void addListener(SubscriptionListener listener) {
        subscriptionListeners.add(listener);
    }

    public void removeListener(SubscriptionListener listener) {
        subscriptionListeners.remove(listener);
    }

    /**
     * onStart comes before a tree rebuild; onEnd comes after the new tree is swapped in, after
     * deleteResources prunes the tree and after updateResource's matcher accepts a change.
     */
    public interface ChangeObserver {
        void onStart();

        void onEnd();
    }

    /**
     * updateResource calls this with a as the incoming resource and b as the entry found in the
     * tree, and relies on it to make any change.
     */
    public interface ResourceMatcher {
        boolean matches(Resource a, Resource b);
    }

    /**
     * onStart fires just before the sync request. onResult fires on the main thread with the
     * loader's message, except when the account changed while the request ran.
     */
    public interface StatusCallback {
        void onStart();

        void onResult(boolean success, String message);
    }

    /**
     * onStart fires when refreshSubscriptions sends its request; onSuccess or onFailure follows on
     * the main thread, depending on whether the status is 1.
     */
    public interface SubscriptionListener {
        void onStart();

        void onSuccess();

        void onFailure();
    }

    /**
     * success is true exactly when the control request ended with status 1.
     */
    public interface RefreshCallback {
        void onResult(boolean success);
    }

    /**
     * onPrepare runs on the calling thread before any work. onSuccess reports the local deletion.
     * onFailure carries the server outcome, with all true when the server returned result 1 or
     * nothing needed sending.
     */
    public interface OperationCallback {
        void onPrepare(List<Resource> resources);

        void onSuccess(boolean all, String message, String account, List<Resource> resources);

        void onFailure(boolean all, String message, String account, List<Resource> resources);
    }

    /**
     * onResult receives the move request's Result after its message has been set to a fixed
     * success or failure text.
     */
    public interface SyncCallback {
        void onStart();

        void onResult(Result result);
    }

    /**
     * The list arrives reordered: topped entries first and, at the root, the cataid "0" entry
     * before the remaining ones.
     */
    public interface FolderLoadCallback {
        void onStart();

        void onLoaded(long cfid, List<Resource> resources, Account account);
    }

    /**
     * Receives every stored row of the account as a flat list, delivered on the main thread.
     */
    public interface FolderListCallback {
        void onStart();

        void onLoaded(Context appContext, List<Resource> resources, Account account);
    }

    /**
     * Shared by loadSubscribedResources and loadResourcesByType; each delivers DAO rows on the
     * main thread.
     */
    public interface ResourceListCallback {
        void onStart();

        void onLoaded(Context appContext, List<Resource> resources, Account account);
    }

    /**
     * resource is null when no row matched, and then folder is null too; otherwise folder is the
     * parent folder row or a stand-alone root with cfid -1.
     */
    public interface FolderLookupCallback {
        void onFound(String cataid, String key, Resource resource, Resource folder);
    }

    /**
     * exists reflects only the local database for the current uid.
     */
    public interface ExistsCallback {
        void onChecked(String cataid, String key, boolean exists);
    }

    /**
     * onSuccess reports the local step. onFailure carries the final result, with succeed true when
     * the item was already collected or the server accepted it.
     */
    public interface CollectCallback {
        void onStart();

        void onSuccess(Context appContext, List<Resource> items, boolean succeed, String msg);

        void onFailure(Context appContext, List<Resource> items, boolean succeed, String msg);
    }

    /**
     * onResult gets the save result and either the caller's message or the built-in default.
     */
    public interface FavoriteCallback {
        void onStart();

        void onResult(Context appContext, boolean success, String msg);
    }

    /**
     * Holder that parseControls places in Result.data with status 1; cacheControls casts it back
     * and saves its controls.
     */
    static class ControlListData {
        private String mcode;
        private List<ResControl> controls;

        public String getMcode() {
            return mcode;
        }

        public void setMcode(String mcode) {
            this.mcode = mcode;
        }

        public List<ResControl> getControls() {
            return controls;
        }

        public void setControls(List<ResControl> controls) {
            this.controls = controls;
        }
    }

    /**
     * Holder that parseResources places in Result.data: the parsed rows plus the server's
     * timeStamp, which cacheResources stores for the next request.
     */
    static class ResourceListData {
        private String timestamp;
        private List<Resource> resources;

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public List<Resource> getResources() {
            return resources;
        }

        public void setResources(List<Resource> resources) {
            this.resources = resources;
        }
    }

}
