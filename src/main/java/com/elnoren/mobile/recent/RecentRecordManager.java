/*
 * Keeps each user's local list of recently opened resources in ResourceLogDao, as pinned rows
 * (topSign 1) and normal rows, each placed by an order number. Resources, groups and download
 * tasks are turned into ResourceLog rows that hold the resource serialized to JSON. A background
 * thread writes them, deleting any row with the same user, cataid and key before inserting. Writes
 * end by posting ResourceRefreshNotifier.notifyListener to the main thread, and loads return
 * decoded Resources through a TaskCallback. A one-time migration seeds up to three pinned rows
 * from the user's course tree.
 */
package com.elnoren.mobile.recent;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.util.PreferencesUtil;
import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.MyCourseResourceManager;
import com.elnoren.mobile.resource.RedCountManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.resource.ResourceRefreshNotifier;
import com.elnoren.mobile.resource.dao.CourseResourceDao;
import com.elnoren.mobile.resource.dao.ResourceLogDao;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

import org.json.JSONException;

@NBSInstrumented
public class RecentRecordManager {

    public static final int MAX_RECORD_COUNT = 50;

    /**
     * Migration state lives in a preference file named by this prefix plus the account's puid,
     * under addedCountKey; a stored value above zero means that account needs no migration.
     */
    private static final String prefPrefix = "courseAddRecentRecord_";
    private static final String addedCountKey = "added_count";

    /**
     * Eagerly created singleton; every caller shares its handler and its migration guard.
     */
    private static RecentRecordManager instance = new RecentRecordManager();

    public static RecentRecordManager getInstance() {
        return instance;
    }

    /**
     * Both AsyncTask loads run on this executor instead of AsyncTask's default one.
     */
    private static Executor executor = ExecutorFactory.newExecutor();

    /**
     * Checked and set without locking in migrateCourseRecords; cleared on each early return and
     * when the migration thread ends.
     */
    private static boolean isMigrating = false;

    /**
     * Bound to the main looper so refresh notifications reach listeners on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Wraps one log in a list so it takes the same background path as addRecords.
     */
    public void addRecord(final Context context, ResourceLog resourceLog) {
        List<ResourceLog> resourceLogs = new ArrayList<>();
        resourceLogs.add(resourceLog);
        addRecords(context, resourceLogs);
    }

    public void addRecords(final Context context, final List<ResourceLog> logs) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ResourceLog resourceLog : logs) {
                        // Bad rows are skipped one by one rather than ending the batch.
                        if (resourceLog.getCataid() == null
                                || resourceLog.getKey() == null
                                || context == null
                                || AccountManager.getInstance().isAccountIncomplete()) {
                            continue;
                        }

                        if (StringUtils.isEmpty(resourceLog.getCataid())
                                || StringUtils.isEmpty(resourceLog.getResourceJson())) {
                            continue;
                        }
                        // Rows are looked up by the triple user id, cataid and key. Because a
                        // match is deleted before each insert, one row per triple remains.
                        ResourceLog existedResourceLog = ResourceLogDao.getInstance(appContext).getResource(
                                resourceLog.getUserId(), resourceLog.getCataid(), resourceLog.getKey());
                        // An existing row's top sign wins over the incoming one. A pinned row
                        // keeps its order number, a normal one is renumbered by
                        // getPrevNormalOrderNumber as if newly used, and the use count grows by
                        // one, e.g. 4 becomes 5.
                        if (existedResourceLog != null) {
                            resourceLog.setTopSign(existedResourceLog.getTopSign());
                            if (existedResourceLog.getTopSign() == 0) {
                                resourceLog.setOrderNumber(ResourceLogDao.getInstance(appContext).getPrevNormalOrderNumber(
                                        resourceLog.getUserId()));
                            } else {
                                resourceLog.setOrderNumber(existedResourceLog.getOrderNumber());
                            }
                            resourceLog.setRecordCount(existedResourceLog.getRecordCount() + 1);
                        } else {
                            // New rows start with a count of 1 and a normal order number even when
                            // their own top sign is 1, as in migration.
                            resourceLog.setOrderNumber(ResourceLogDao.getInstance(appContext).getPrevNormalOrderNumber(
                                    resourceLog.getUserId()));
                            resourceLog.setRecordCount(1);
                        }

                        if (existedResourceLog != null) { // 如果数据库已经存在记录，先删除他，再插入，是为了更新数据
                            ResourceLogDao.getInstance(appContext).deleteResource(
                                    resourceLog.getUserId(), resourceLog.getCataid(), resourceLog.getKey());
                        }

                        ResourceLogDao.getInstance(appContext).insertResource(resourceLog);
                    }

                    // Listeners are notified once per batch, after all rows are written. An
                    // exception stops the remaining rows and skips the notification.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ResourceRefreshNotifier.getInstance().notifyListener();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The log is built on the calling thread, so the JSON reflects the resource at call time; only
     * the database write is deferred.
     */
    public void addResource(final Context context, final Resource resource) {
        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                ResourceLog resourceLog = buildResourceLog(context, resource);
                if (resourceLog != null) {
                    addRecord(context, resourceLog);
                }
            }
        });
    }

    /**
     * Resources that buildResourceLog rejects are dropped. The rest are written in one batch with
     * one notification.
     */
    public void addResources(Context context, List<Resource> resources) {
        List<ResourceLog> resourceLogs = new ArrayList<>();
        for (Resource resource : resources) {
            ResourceLog resourceLog = buildResourceLog(context, resource);
            if (resourceLog != null) {
                resourceLogs.add(resourceLog);
            }
        }
        addRecords(context, resourceLogs);
    }

    /**
     * Returns null in these cases: a null context or resource, an incomplete account, an empty
     * cataid or content, or a cataid 100000002 entry whose contents is a Clazz with comeFrom 2.
     * Otherwise the row gets the current uid, the resource's cataid, key and top sign, its JSON
     * and the current time.
     */
    public static ResourceLog buildResourceLog(Context context, Resource resource) {
        if (context == null || AccountManager.getInstance().isAccountIncomplete() || resource == null) {
            return null;
        }

        if (StringUtils.isEmpty(resource.getCataid()) || StringUtils.isEmpty(resource.getContent())) {
            return null;
        }

        ResourceLog resourceLog = new ResourceLog();
        resourceLog.setUserId(AccountManager.getInstance().getCurrentAccount().getUid());
        resourceLog.setCataid(resource.getCataid());
        resourceLog.setKey(resource.getKey());
        resourceLog.setTopSign(resource.getTopsign());
        // parent and subResource are detached while serializing. The JSON then holds only this
        // node, and Gson does not follow parent and child links that point at each other. Both are
        // put back afterwards.
        Resource parent = resource.getParent();
        List<Resource> subResources = resource.getSubResource();
        resource.setParent(null);
        resource.setSubResource(null);

        // comeFrom 为 2 的课程不加入最近记录
        if (StringUtils.isEqual(resource.getCataid(), "100000002")) {
            Object contents = resource.getContents();
            if (contents instanceof Clazz) {
                int comefrom = ((Clazz) contents).comeFrom;
                if (comefrom == 2) {
                    // Links are restored on this early return too, so the caller's tree is left as
                    // it was.
                    resource.setParent(parent);
                    resource.setSubResource(subResources);
                    return null;
                }
            }
        }

        Gson gson = GsonProvider.getGson();
        resourceLog.setResourceJson(!(gson instanceof Gson) ? gson.toJson(resource)
                : NBSGsonInstrumentation.toJson(gson, resource));
        resource.setParent(parent);
        resource.setSubResource(subResources);
        // updateTime is the build time in epoch milliseconds, not the later write time.
        resourceLog.setUpdateTime(System.currentTimeMillis());
        return resourceLog;
    }

    /**
     * Wraps a group as a Resource keyed by its bbsid and records it through addResource.
     * getIsFolder 0 gives cataid 100000013; any other value gives 100000024.
     */
    public void addGroup(Context context, Group group) {
        if (context == null || group == null || AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }

        Resource resource = new Resource();
        if (group.getIsFolder() == 0) {
            resource.setCataid("100000013");
        } else {
            resource.setCataid("100000024");
        }
        resource.setKey(group.getBbsid());

        // The group's parent and child list are detached while it is serialized into the resource
        // content, then restored right after, as in buildResourceLog.
        Group parent = group.getParent();
        List<Group> children = group.getList();
        group.setParent(null);
        group.setList(null);
        Gson gson = GsonProvider.getGson();
        resource.setContent(!(gson instanceof Gson) ? gson.toJson(group)
                : NBSGsonInstrumentation.toJson(gson, group));
        group.setParent(parent);
        group.setList(children);

        addResource(context, resource);
    }

    /**
     * The task's content must be a JSON object that ResourceParser turns into a Resource. Blank
     * content returns early, and malformed JSON is printed and dropped.
     */
    public void addDownloadTask(Context context, DownloadTask downloadTask) {
        if (context == null || downloadTask == null || AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }

        String content = downloadTask.getContent();
        if (StringUtils.isBlank(content)) {
            return;
        }

        try {
            Resource resource = ResourceParser.parse(NBSJSONObjectInstrumentation.init(content));
            addResource(context, resource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onNoteBookUpdated(Context context, NoteBook noteBook) {
    }

    /**
     * Runs on a new thread and only changes a row that already exists for the same user, cataid
     * and key. A missing row ends the thread without a notification. The stored use count is
     * carried over.
     */
    public void updateRecord(final Context context, final ResourceLog resourceLog) {
        if (context == null || resourceLog == null || AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResourceLog existedRecord = ResourceLogDao.getInstance(appContext).getResource(
                        resourceLog.getUserId(), resourceLog.getCataid(), resourceLog.getKey());
                if (existedRecord == null) {
                    return;
                }

                resourceLog.setRecordCount(existedRecord.getRecordCount());
                // For a row that was normal, the row is replaced. If it becomes pinned, it takes
                // its order number from getPrevTopOrderNumber; otherwise it keeps whatever order
                // number the passed log carries.
                if (existedRecord.getTopSign() == 0) { // 原来不是置顶的
                    if (resourceLog.getTopSign() == 1) {
                        int order = ResourceLogDao.getInstance(appContext).getPrevTopOrderNumber(resourceLog.getUserId());
                        resourceLog.setOrderNumber(order);
                    }
                    ResourceLogDao.getInstance(appContext).deleteResource(
                            resourceLog.getUserId(), resourceLog.getCataid(), resourceLog.getKey());
                    ResourceLogDao.getInstance(appContext).insertResource(resourceLog);
                } else { // 原来是置顶的
                    // Unpinning puts the record back among normal rows at an index equal to the
                    // number of rows getResourcesInRange(userId, 3, 0) returns, capped at the
                    // normal list's size. A row that was pinned and stays pinned is not rewritten.
                    if (resourceLog.getTopSign() == 0) { // 从置顶移除
                        List<ResourceLog> logs = ResourceLogDao.getInstance(appContext).getResourcesInRange(
                                resourceLog.getUserId(), 3, 0);
                        int topCount = 0;
                        if (logs == null || logs.isEmpty()) {
                            topCount = 0;
                        } else {
                            topCount = logs.size();
                        }

                        // 删除置顶，腾挪普通栏目
                        ResourceLogDao.getInstance(appContext).deleteResource(
                                resourceLog.getUserId(), resourceLog.getCataid(), resourceLog.getKey());
                        // Normal rows are read after the delete, so the record being moved is not
                        // already in this list.
                        List<ResourceLog> updateLogs = ResourceLogDao.getInstance(appContext).getNormalResources(
                                resourceLog.getUserId());

                        // If fewer than topCount normal records remain, the record goes at the end.
                        int insertAt = Math.min(topCount, updateLogs.size());
                        // Example: normal order numbers 5, 6, 7 with topCount 2 give insertAt 2.
                        // The record takes 6 from index 1 and goes in at index 2, giving 5, 6, 6,
                        // 7. The loop below then raises index 2 onward to give 5, 6, 7, 8.
                        if (insertAt > 0) {
                            ResourceLog prevResourceLog = updateLogs.get(insertAt - 1);
                            if (prevResourceLog != null) {
                                resourceLog.setOrderNumber(prevResourceLog.getOrderNumber());
                                updateLogs.add(insertAt, resourceLog);
                            }
                        } else {
                            // With insertAt 0 the record keeps its own order number and goes
                            // first; the loop then adds 1 to every row, the record included.
                            updateLogs.add(insertAt, resourceLog);
                        }

                        for (int i = insertAt; i < updateLogs.size(); i++) {
                            ResourceLog log = updateLogs.get(i);
                            log.setOrderNumber(log.getOrderNumber() + 1);
                        }

                        ResourceLogDao.getInstance(appContext).trimResources(
                                resourceLog.getUserId(), 0);

                        // 插入腾挪后的普通栏目
                        ResourceLogDao.getInstance(appContext).insertResources(updateLogs);
                    }
                }

                // Reached for every existing row, including pinned-to-pinned updates that wrote
                // nothing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ResourceRefreshNotifier.getInstance().notifyListener();
                    }
                });
            }
        }).start();
    }

    /**
     * Looks the row up synchronously on the calling thread for the current user. true only means a
     * row existed, since the write happens later on updateRecord's thread.
     */
    public boolean updateTopSign(Context context, String cataid, String key, int topSign) {
        String userId = AccountManager.getInstance().getCurrentAccount().getUid();
        ResourceLog resourceLog = ResourceLogDao.getInstance(context).getResource(userId, cataid, key);
        if (resourceLog != null) {
            applyTopSign(context, resourceLog, topSign);
            return true;
        }
        return false;
    }

    /**
     * Sends an analytics event only when pinning (topSign 1), stamps the current time, then hands
     * the changed row to updateRecord.
     */
    private void applyTopSign(Context context, ResourceLog resourceLog, int topSign) {
        // stat
        if (topSign == 1) {
            MobclickAgent.onEvent(context, "addRecentToTop");
        }

        resourceLog.setTopSign(topSign);
        resourceLog.setUpdateTime(System.currentTimeMillis());
        updateRecord(context, resourceLog);
    }

    /**
     * Pinned rows come first, then at most limit normal rows, each decoded from its stored JSON.
     * Rows with an empty cataid, key or JSON are skipped, as are decoded resources without a
     * cataid or content.
     */
    public void loadRecentResources(Context context, final int limit, final TaskCallback callback) {
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, ArrayList<Resource>>() {
            @Override
            protected ArrayList<Resource> doInBackground(Void... params) {
                ArrayList<Resource> resources = new ArrayList<Resource>();
                try {
                    List<ResourceLog> resourceLogs = new ArrayList<>();
                    ResourceLogDao dao = ResourceLogDao.getInstance(appContext);
                    resourceLogs.addAll(dao.getTopResources(AccountManager.getInstance().getCurrentAccount().getUid()));
                    resourceLogs.addAll(dao.getNormalResourcesWithLimit(AccountManager.getInstance().getCurrentAccount().getUid(), limit));
                    Gson gson = GsonProvider.getGson();

                    for (ResourceLog resourceLog : resourceLogs) {
                        if (resourceLog == null) {
                            continue;
                        }

                        if (StringUtils.isEmpty(resourceLog.getCataid())
                                || StringUtils.isEmpty(resourceLog.getKey())
                                || StringUtils.isEmpty(resourceLog.getResourceJson())) {
                            continue;
                        }

                        String resourceJson = resourceLog.getResourceJson();
                        Resource resource = (!(gson instanceof Gson)
                                ? gson.fromJson(resourceJson, Resource.class)
                                : NBSGsonInstrumentation.fromJson(gson, resourceJson, Resource.class));

                        if (resource == null
                                || StringUtils.isEmpty(resource.getCataid())
                                || StringUtils.isEmpty(resource.getContent())) {
                            continue;
                        }

                        // Copies with the same cataid and key are dropped and the first one kept,
                        // so a pinned entry wins over a normal copy. The check scans the whole
                        // result list for each row.
                        boolean isDup = false;
                        for (Resource _resource : resources) {
                            if (StringUtils.isEqual(_resource.getCataid(), resource.getCataid())
                                    && StringUtils.isEqual(_resource.getKey(), resource.getKey())) {
                                isDup = true;
                                break;
                            }
                        }

                        if (isDup) {
                            continue;
                        }

                        // The stored row's top sign, not the one inside the JSON, decides whether
                        // the resource shows as pinned.
                        resource.setTopsign(resourceLog.getTopSign());
                        resources.add(resource);
                    }
                } catch (Exception e) {
                    // An exception returns the resources decoded so far instead of failing the
                    // load.
                    e.printStackTrace();
                }
                return resources;
            }

            @Override
            protected void onPostExecute(ArrayList<Resource> resources) {
                // Runs on the main thread through onPostExecute; a null callback is allowed.
                if (callback != null) {
                    callback.onPostExecute(resources);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Seeds the recent list once per account. It returns at once in three cases: a migration is
     * already running, the account's stored count is above zero, or the user already has recent
     * rows. In the last case that row count is stored, so later calls stop at the first check.
     */
    public void migrateCourseRecords(final Context context, int limit) {
        if (isMigrating) {
            return;
        }

        isMigrating = true;
        final Context appContext = context.getApplicationContext();
        String shareKey = prefPrefix + AccountManager.getInstance().getCurrentAccount().getPuid();
        int alreadyAddedCount = PreferencesUtil.getInt(appContext, shareKey, addedCountKey, 0);
        if (alreadyAddedCount > 0) {
            isMigrating = false;
            return;
        }

        // 如果这个人本来就有数据，那就不用再做迁移了
        List<ResourceLog> resourceLogs = ResourceLogDao.getInstance(appContext).getRecentResources(
                AccountManager.getInstance().getCurrentAccount().getUid());
        if (resourceLogs != null && !resourceLogs.isEmpty()) {
            String key = prefPrefix + AccountManager.getInstance().getCurrentAccount().getPuid();
            PreferencesUtil.putInt(appContext, key, addedCountKey, resourceLogs.size());
            isMigrating = false;
            return;
        }

        // The rest runs on a new thread. The user's course resources are built into a tree, sorted
        // by RedCountManager.sortResourceTree, then walked breadth first from the root.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Resource> targetResources = new ArrayList<>();
                    List<Resource> resources = CourseResourceDao.getInstance(context).listByOwner(
                            AccountManager.getInstance().getCurrentAccount().getUid());
                    Resource root = MyCourseResourceManager.createRootResource();
                    MyCourseResourceManager.buildResourceTree(root, resources);
                    RedCountManager.sortResourceTree(root);

                    Queue<Resource> queue = new ArrayDeque<>();
                    queue.add(root);
                    // Children with cataid 100000017 are queued to walk later. Children with
                    // cataid 100000002 are marked pinned and collected, stopping at 3, in sorted
                    // order level by level.
                    while (queue.size() != 0) {
                        Resource resource = queue.poll();
                        // Nodes without children get an empty list so the loop below can iterate.
                        if (resource.getSubResource() == null) {
                            resource.setSubResource(new ArrayList<Resource>());
                        }

                        for (Resource _resource : resource.getSubResource()) {
                            if (StringUtils.isEqual(_resource.getCataid(), "100000017")) {
                                queue.add(_resource);
                            } else if (StringUtils.isEqual(_resource.getCataid(), "100000002")) {
                                _resource.setTopsign(1);
                                targetResources.add(_resource);
                                if (targetResources.size() >= 3) {
                                    break;
                                }
                            }
                        }

                        if (targetResources.size() >= 3) {
                            break;
                        }
                    }

                    if (!targetResources.isEmpty()) {
                        List<ResourceLog> resourceLogList = new ArrayList<>();
                        for (Resource targetResource : targetResources) {
                            ResourceLog resourceLog = RecentRecordManager.buildResourceLog(appContext, targetResource);
                            if (resourceLog != null) {
                                // Top sign is forced to 1 on each log, though addRecords still
                                // keeps the top sign of any row already stored.
                                resourceLog.setTopSign(1);
                                resourceLogList.add(resourceLog);
                            }
                        }

                        if (!resourceLogList.isEmpty()) {
                            // The count is stored as soon as the rows are queued, before
                            // addRecords' thread writes them. It counts resources found, which can
                            // exceed the logs built. If nothing is found, no count is stored and
                            // the next call tries again.
                            addRecords(appContext, resourceLogList);
                            String key = prefPrefix + AccountManager.getInstance().getCurrentAccount().getPuid();
                            PreferencesUtil.putInt(appContext, key, addedCountKey, targetResources.size());
                        }
                    }
                } catch (Throwable throwable) {
                } finally {
                    // Cleared whether the walk succeeds or throws; errors inside the walk are
                    // swallowed.
                    isMigrating = false;
                }
            }
        }).start();
    }

    /**
     * Passes every row from getAllResources to the callback on the main thread; this method
     * applies no user filter. A null result gives an empty list, and an exception gives what was
     * read so far.
     */
    public void loadAllRecords(Context context, final TaskCallback callback) {
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, ArrayList<ResourceLog>>() {
            @Override
            protected ArrayList<ResourceLog> doInBackground(Void... params) {
                ArrayList<ResourceLog> list = new ArrayList<>();
                try {
                    List<ResourceLog> resourceLogs = ResourceLogDao.getInstance(appContext).getAllResources();
                    if (resourceLogs == null) {
                        return list;
                    }
                    list.addAll(resourceLogs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<ResourceLog> list) {
                if (callback != null) {
                    callback.onPostExecute(list);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Reports whether the DAO's old table exists, not whether the current user has rows.
     */
    public boolean hasRecords(Context context) {
        return ResourceLogDao.getInstance(context).isOldTableExists();
    }

    public void clearRecords(Context context) {
        ResourceLogDao.getInstance(context).dropOldTable();
    }

    /**
     * clearNewResources takes no user id, unlike resetTopSigns, which removes only the current
     * user's rows with top sign 1.
     */
    public void resetRecords(Context context) {
        ResourceLogDao.getInstance(context).clearNewResources();
    }

    public void resetTopSigns(Context context) {
        ResourceLogDao.getInstance(context).deleteByTopSign(
                AccountManager.getInstance().getCurrentAccount().getUid(), 1);
    }
}
