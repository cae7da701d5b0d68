/*
 * Keeps the signed-in user's course list, using a lazily created singleton that shares its
 * listener sets with all callers. loadResources reads the list from the local course table on a
 * worker thread and posts it to list listeners on the main thread. syncFromServer fetches
 * channels, stores them, refreshes or removes matching home shortcuts, and saves an mcode per
 * account, which the next sync sends back. Other calls post course order, catalog membership and
 * deletions to the server, then report through a ResourceCallback. Static helpers turn a flat
 * resource list into a parent/child tree and search it breadth-first.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.core.AppContextHolder;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ServerUrls;
import com.elnoren.mobile.recent.RecentRecordManager;
import com.elnoren.mobile.resource.dao.CourseResourceDao;
import com.elnoren.mobile.resource.dao.HomeResourceDao;
import com.elnoren.mobile.resource.home.HomeResource;
import com.elnoren.mobile.study.api.CourseApi;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class MyCourseResourceManager {

    /**
     * The preferences file name is this prefix plus the account uid, so each account keeps its own
     * mcode.
     */
    public static final String SP_PREFIX = "my_course_";
    public static final String MCODE_KEY = "mcode";

    private static MyCourseResourceManager instance;
    /**
     * Set while a local load runs, and loadResources returns early while it is true. It is cleared
     * when there are no listeners, from the posted main-thread callbacks once the shared iterator
     * has no more entries, or when the read throws.
     */
    private boolean loading;

    /**
     * Listeners for loadResources, which reads from the local database.
     */
    private Set<ResourceListListener> listListeners = new HashSet<>();
    /**
     * Listeners for syncFromServer, which fetches from the network.
     */
    private Set<ResourceLoadListener> loadListeners = new HashSet<>();
    /**
     * Fired only by the notify* methods; no load in this class calls them itself.
     */
    private Set<ResourceChangeListener> changeListeners = new HashSet<>();

    /**
     * Stored and handed back only; UI code sets and clears it.
     */
    private ResourceProvider resourceProvider;

    /**
     * Bound to the main looper so loadResources can run listener callbacks on the UI thread from
     * its worker thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private MyCourseResourceManager() {
    }

    /**
     * Creates the instance on first use, checking again inside the class lock so two threads
     * racing on the first call still create one object.
     */
    public static MyCourseResourceManager getInstance() {
        if (instance == null) {
            synchronized (MyCourseResourceManager.class) {
                if (instance == null) {
                    instance = new MyCourseResourceManager();
                }
            }
        }
        return instance;
    }

    /** 创建根资源 */
    public static Resource createRootResource() {
        // The root's FolderInfo cfid is -1, while the root's own cfid is -2. buildResourceTree
        // matches children against the parent's FolderInfo cfid, so entries whose own cfid is -1
        // become the root's children. Its cataid 100000017 is the value that buildResourceTree and
        // findResource descend into.
        Resource rootResource = new Resource();
        rootResource.setCataid("100000017");
        rootResource.setCfid(-2L);
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setCfid(-1);
        folderInfo.setFolderName(AppContextHolder.getString(R.string.note_root));
        Gson gson = GsonProvider.getGson();
        // Content carries the folder info as JSON text produced by the shared Gson instance.
        rootResource.setContent(gson.toJson(folderInfo));
        return rootResource;
    }

    /** 从本地加载 */
    public void loadResources(Context context) {
        // Returns without any callback when there is no context, the account is incomplete, or a
        // load is already running. onLoadStart fires only after all three checks pass.
        if (context == null) return;
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        if (loading) return;
        loading = true;
        // Start callbacks run synchronously on the caller's thread, each through
        // RunUtil.runSafely.
        for (final ResourceListListener listener : listListeners) {
            if (listener != null) {
                RunUtil.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        listener.onLoadStart();
                    }
                });
            }
        }
        // The application context is used on the worker thread so the caller's Activity is not
        // held for the length of the read.
        final Context applicationContext = context.getApplicationContext();
        // The worker iterates this copy, not the live set, so add and remove calls made meanwhile
        // do not touch the collection being walked.
        final List<ResourceListListener> listListenersSnapshot = new ArrayList<>(listListeners);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Result<List<Resource>> result = new Result<>();
                    // Reads the current account's rows from the local course table.
                    // RedCountManager then reorders the list in place before any listener sees it.
                    List<Resource> resources = CourseResourceDao.getInstance(applicationContext).listByOwner(AccountManager.getInstance().getCurrentAccount().getUid());
                    RedCountManager.getInstance().sortResources(resources);
                    result.setData(resources);
                    result.setStatus(1);
                    // The Result only carries the list here; its status is set to 1 and never
                    // checked.
                    final List<Resource> data = result.getData();
                    Iterator<ResourceListListener> iterator = listListenersSnapshot.iterator();
                    if (!iterator.hasNext()) {
                        loading = false;
                    }
                    while (iterator.hasNext()) {
                        final ResourceListListener listener = iterator.next();
                        // Each delivery is posted to the main thread. Each listener gets its own
                        // copy of the list, so one listener changing its list does not affect
                        // another.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                RunUtil.runSafely(new ThrowingRunnable() {
                                    @Override
                                    public void run() throws Throwable {
                                        if (listener != null) {
                                            List<Resource> temp = new ArrayList<>();
                                            temp.addAll(data);
                                            listener.onLoaded(temp);
                                        }
                                        // The iterator is shared with the worker loop, so this
                                        // test sees how far that loop has advanced when the posted
                                        // callback runs.
                                        if (!iterator.hasNext()) {
                                            loading = false;
                                        }
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failed read sends no onLoaded to anyone but resets loading so a later call
                    // can try again.
                    e.printStackTrace();
                    loading = false;
                }
            }
        }).start();
    }

    /** 是否有公选课 */
    public void checkElectiveCourse(final ElectiveCourseCallback callback) {
        // The callback fires only for a non-empty body that parses as JSON. An empty body, a parse
        // error or a network failure leaves it uncalled. A missing haveElectiveCourse field reads
        // as false.
        String url = ApiUrls.electiveCourseUrl();
        NetworkManager.getInstance().getRetrofit(ServerUrls.learnUrl)
                .create(CourseApi.class)
                .getElectiveCourseInfo(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String responseStr = response.body();
                        try {
                            if (!StringUtils.isEmpty(responseStr)) {
                                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(responseStr);
                                boolean haveElectiveCourse = jsonObject.optBoolean("haveElectiveCourse");
                                if (callback != null) {
                                    callback.onResult(haveElectiveCourse);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }

    /** 从网络加载 */
    public void syncFromServer(final Context context) {
        // Same guards as loadResources, but with no in-progress flag, so overlapping syncs are
        // allowed.
        if (context == null) return;
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        // 通知加载监听器
        for (final ResourceLoadListener listener : loadListeners) {
            if (listener != null) {
                // Called directly on the caller's thread, before the request is queued.
                listener.onLoadStart();
            }
        }
        // 构造mcode参数
        int mcode = loadMcode(appContext, AccountManager.getInstance().getCurrentAccount().getUid());
        String mcodeParam = "";
        if (mcode != -1) {
            mcodeParam += mcode;
        }
        String url = ApiUrls.myCourseListUrl(mcodeParam);
        NetworkManager.getInstance().getRetrofit(ServerUrls.learnUrl)
                .create(CourseApi.class)
                .getMyCourseList(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String responseStr = response.body();
                        Result<List<Resource>> result = new Result<>();
                        try {
                            if (StringUtils.isEmpty(responseStr)) {
                                // An empty body is recorded through DataParser as an error
                                // carrying the generic data-fetch message, and parsing is skipped.
                                DataParser.processError(appContext, result, null, appContext.getString(R.string.exception_data_get_error));
                            } else {
                                result.setRawData(responseStr);
                                // parseSyncResponse sets status, message and data on result, and
                                // writes to the course and shortcut tables on success.
                                parseSyncResponse(appContext, AccountManager.getInstance().getCurrentAccount(), result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Anything thrown while parsing is turned into an error on the same
                            // result, so listeners are still notified below.
                            DataParser.processError(appContext, result, e, null);
                        }

                        final List<Resource> data = new ArrayList<>();
                        // Data is taken only for status 1. It is copied, then reordered by
                        // RedCountManager before listeners see it.
                        if (result.getStatus() == 1) {
                            data.addAll(result.getData());
                            RedCountManager.getInstance().sortResources(data);
                        }

                        for (final ResourceLoadListener listener : loadListeners) {
                            if (listener != null) {
                                // Status 1 gives each listener its own copy of the data, the
                                // message and the full Result. Status -1 and any other status both
                                // reach onLoadFailed with the result message.
                                if (result.getStatus() == 1) {
                                    List<Resource> temp = new ArrayList<>();
                                    temp.addAll(data);
                                    listener.onLoadSuccess(temp, result.getMessage(), result);
                                } else if (result.getStatus() == -1) {
                                    listener.onLoadFailed(result.getMessage());
                                } else {
                                    listener.onLoadFailed(result.getMessage());
                                }
                            }
                        }

                        if (result.getStatus() == -1) {
                            // A status of -1 means the server asked for verification, so the raw
                            // body is passed to the verify-code handling.
                            VerifyCodeHelper.handleVerifyMessage(appContext, result.getRawData());
                        }
                        // These three steps run after every response, successful or not, but never
                        // after a network failure.
                        ResourceChangeNotifier.getInstance().notifyListeners();
                        RedCountManager.getInstance().loadRedCounts(appContext);
                        RecentRecordManager.getInstance().migrateCourseRecords(appContext, 3);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A network failure only tells load listeners, using the generic message.
                        // The change notifier, red counts and record migration are not run.
                        for (ResourceLoadListener listener : loadListeners) {
                            if (listener != null) {
                                listener.onLoadFailed(appContext.getString(R.string.exception_data_get_error));
                            }
                        }
                    }
                });
    }

    /** 解析同步响应 */
    private void parseSyncResponse(Context context, Account account, Result<List<Resource>> result) {
        String responseStr = result.getRawData();
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(responseStr);
            // When the result field is missing it reads as -1. A -1 with error invalid_verify
            // becomes status -1 with error_description. A 1 is a success. Anything else, including
            // -1 with another error, becomes status 0 with errorMsg.
            int resultStatus = jsonObject.optInt("result", -1);
            if (resultStatus == -1
                    && "invalid_verify".equals(jsonObject.optString("error"))) {
                result.setStatus(-1);
                result.setMessage(jsonObject.optString("error_description"));
            } else if (resultStatus == 1) {
                // 使用服务器返回的最新课程目录数据
                List<Resource> dataList = new ArrayList<>();
                // Each channel is parsed into a Resource owned by the current account. A missing
                // channelList leaves the list empty, which makes the loop below delete every
                // shortcut.
                JSONArray channelList = jsonObject.optJSONArray("channelList");
                if (channelList != null) {
                    for (int i = 0; i < channelList.length(); i++) {
                        JSONObject channel = channelList.optJSONObject(i);
                        Resource resource = ResourceParser.parse(channel);
                        resource.setOwner(account.getUid());
                        dataList.add(resource);
                    }
                }
                HomeResourceDao homeResourceDao = new HomeResourceDao(context);
                // 删除/更新快捷方式中的课程
                List<HomeResource> shortcutResources = homeResourceDao.queryByUserId(account.getUid());
                List<HomeResource> keptShortcuts = new ArrayList<>();
                for (HomeResource shortcutResource : shortcutResources) {
                    boolean found = false;
                    for (Resource resource : dataList) {
                        if (StringUtils.isEqual(shortcutResource.getCataid(), resource.getCataid())
                                && StringUtils.isEqual(shortcutResource.getKey(), resource.getKey())) {
                            shortcutResource.setResourceJson(GsonProvider.getGson().toJson(resource));
                            keptShortcuts.add(shortcutResource);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        homeResourceDao.deleteByKey(shortcutResource.getUserId(), shortcutResource.getCataid(), shortcutResource.getKey());
                    }
                }
                homeResourceDao.replaceAll(account.getUid(), keptShortcuts);

                CourseResourceDao courseResourceDao = new CourseResourceDao(context);
                // Resources with topsign 1 keep their index in the server list as their order; all
                // others get 0. For example, topsign values [1, 0, 1] give orders [0, 0, 2].
                for (int i = 0; i < dataList.size(); i++) {
                    Resource resource = dataList.get(i);
                    if (resource.getTopsign() == 1) {
                        resource.setOrder(i);
                    } else {
                        resource.setOrder(0);
                    }
                }

                courseResourceDao.replaceAllResources(account.getUid(), dataList);

                // 从本地加载
                List<Resource> dataList1 = courseResourceDao.listByOwner(account.getUid());
                dataList.clear();
                dataList.addAll(dataList1);
                result.setStatus(1);
                result.setMessage(jsonObject.optString("msg"));
                result.setData(dataList);

                // 保存mcode
                int mcode = jsonObject.optInt("mcode");
                saveMcode(context, account.getUid(), mcode);
            } else {
                result.setStatus(0);
                result.setMessage(jsonObject.optString("errorMsg"));
            }
        } catch (Exception e) {
            // Any exception, including one from the database steps, becomes status 0 with a
            // message built from the exception. Table changes already written are not undone.
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ActivityUtils.getErrorMessage(context, e));
        }
    }

    /** 根据folderinfo构建资源树 */
    public static void buildResourceTree(Resource resource, List<Resource> resourceList) {
        // 从子资源中找到直接子资源，设置parent属性，加入临时列表
        List<Resource> tempList = new ArrayList<>();
        // A child is any list entry whose cfid equals the parent's FolderInfo cfid. Each match
        // gets its parent link and is removed from the list, so a resource lands under at most one
        // parent and unmatched entries stay in resourceList. For example, with root FolderInfo
        // cfid -1, entries with cfid -1 become children, and a child whose FolderInfo cfid is 5
        // then takes the entries with cfid 5.
        for (Resource r : resourceList) {
            if (r.getCfid() == ResourceUtils.getFolderInfo(resource).getCfid()) {
                r.setParent(resource);
                tempList.add(r);
            }
        }
        resource.setSubResource(tempList);
        // 从列表中移除临时列表
        resourceList.removeAll(tempList);
        // 递归
        for (Resource r : tempList) {
            // Only children with cataid 100000017 are descended into; all other children stay
            // leaves.
            if (StringUtils.isEqual(r.getCataid(), "100000017")) {
                buildResourceTree(r, resourceList);
            }
        }
    }

    /** 从资源树中找到根资源 */
    public static Resource findRootResource(Resource resource) {
        // Follows parent links upward, so the recursion depth equals the resource's depth in the
        // tree.
        if (resource.getParent() == null) {
            return resource;
        } else {
            return findRootResource(resource.getParent());
        }
    }

    /** 递归查找指定CataId和key的资源，BFS */
    public static Resource findResource(Resource rootResource, String finderCataid, String finderKey) {
        // The root is tested when it is taken from the queue, but each child is tested as soon as
        // its parent is expanded, so a match one level down returns before the rest of the queue
        // is examined. Only children with cataid 100000017 are queued, so nodes under any other
        // child are never visited. Returns null when nothing matches.
        Queue<Resource> queue = new ArrayDeque<>();
        queue.add(rootResource);
        while (queue.size() != 0) {
            Resource resource = queue.poll();
            if (StringUtils.isEqual(resource.getCataid(), finderCataid) && StringUtils.isEqual(resource.getKey(), finderKey)) {
                return resource;
            }
            // 没有子资源时跳过
            if (resource.getSubResource() == null) continue;
            for (Resource subResource : resource.getSubResource()) {
                if (StringUtils.isEqual(subResource.getCataid(), finderCataid) && StringUtils.isEqual(subResource.getKey(), finderKey)) {
                    return subResource;
                } else if (StringUtils.isEqual(subResource.getCataid(), "100000017")) {
                    queue.add(subResource);
                }
            }
        }
        return null;
    }

    /** 保存mcode */
    private void saveMcode(Context context, String accountUid, int mcode) {
        SharedPreferences sp = context.getSharedPreferences(SP_PREFIX + accountUid, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(MCODE_KEY, mcode);
        // commit writes synchronously, and this runs inside the sync response handling.
        editor.commit();
    }

    /** 读取mcode */
    private int loadMcode(Context context, String accountUid) {
        SharedPreferences sp = context.getSharedPreferences(SP_PREFIX + accountUid, Context.MODE_PRIVATE);
        // The default of -1 means no value is stored, and syncFromServer then sends an empty mcode
        // parameter.
        return sp.getInt(MCODE_KEY, -1);
    }

    /**
     * Backed by a HashSet, so registering the same listener twice keeps a single entry.
     */
    public void addListListener(ResourceListListener listener) {
        this.listListeners.add(listener);
    }

    public void addLoadListener(ResourceLoadListener listener) {
        this.loadListeners.add(listener);
    }

    /**
     * Removal needs the same listener, or one equal to it, that was added.
     */
    public void removeListListener(ResourceListListener listener) {
        this.listListeners.remove(listener);
    }

    public void removeLoadListener(ResourceLoadListener listener) {
        this.loadListeners.remove(listener);
    }

    /**
     * Parameters depend on the parsed content. A Clazz sends its course id, class id and type 1. A
     * Course sends its course id with type 0. A FolderInfo sends its cfid with type 2. Any other
     * content, or an incomplete account, returns before onStart, so the callback is never called.
     */
    public void loadCourseInfo(final Context context, final Resource resource, final ResourceCallback callback) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        String courseId = null;
        String clazzId = null;
        long cfid = 0;
        String cpi = null;
        int type;
        Object contents = ResourceUtils2.parseContents(resource);
        if (contents instanceof Clazz) {
            Clazz clazz = (Clazz) contents;
            courseId = clazz.course.id;
            clazzId = clazz.id;
            cpi = clazz.cpi;
            type = 1;
        } else if (contents instanceof Course) {
            Course course = (Course) contents;
            courseId = course.id;
            cpi = course.cpi;
            type = 0;
        } else if (contents instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) contents;
            cfid = folderInfo.getCfid();
            cpi = folderInfo.getCpi();
            type = 2;
        } else {
            return;
        }
        String url = ApiUrls.courseUpdateUrl(courseId, clazzId, cfid, type, cpi);
        if (callback != null) {
            // onStart runs before the request is queued, and onComplete follows once on either
            // response or failure.
            callback.onStart(resource);
        }
        final Result<Object> result = new Result<>();
        NetworkManager.getInstance().getRetrofit(ServerUrls.learnUrl)
                .create(CourseApi.class)
                .getCourseUpdateInfo(url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String rawData = response.body();
                        result.setRawData(rawData);
                        // An empty body skips DataParser, so the callback gets a result whose
                        // status was never set here.
                        if (!StringUtils.isEmpty(result.getRawData())) {
                            DataParser.parseResultStatus(appContext, result);
                        }
                        if (callback != null) {
                            callback.onComplete(resource, result);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A network failure is reported as status 0 with the generic data-fetch
                        // message.
                        result.setStatus(0);
                        result.setMessage(appContext.getString(R.string.exception_data_get_error));
                        if (callback != null) {
                            callback.onComplete(resource, result);
                        }
                    }
                });
    }

    public void notifyResourceUpdated(Resource resource) {
        // Change listeners are called synchronously on the caller's thread, in the HashSet's
        // iteration order.
        for (ResourceChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onResourceUpdated(resource);
            }
        }
    }

    public void updateCatalogCourses(final Context context, final Resource catalog, List<Resource> courses, final ResourceCallback callback) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        try {
            JSONArray jsonArray = new JSONArray();
            // Each course is encoded as type, courseId and classId. A Clazz gets type 1 with its
            // class id, a Course gets type 0 with classId 0, and anything else is left out. For
            // example, one Clazz followed by one Course gives a two-entry array.
            for (Resource resource : courses) {
                Object contents = resource.getContents();
                JSONObject json = new JSONObject();
                if (contents instanceof Clazz) {
                    json.put("type", 1);
                    Clazz clazz = (Clazz) contents;
                    json.put("courseId", clazz.course.id);
                    json.put("classId", clazz.id);
                    jsonArray.put(json);
                } else if (contents instanceof Course) {
                    json.put("type", 0);
                    Course course = (Course) contents;
                    json.put("courseId", course.id);
                    json.put("classId", 0);
                    jsonArray.put(json);
                }
            }
            // onStart runs only after encoding succeeds, so a failure while building the array
            // means the callback hears nothing.
            if (callback != null) {
                callback.onStart(catalog);
            }
            Map<String, String> fields = new HashMap<>();
            // The catalog id and cpi both come from the catalog's FolderInfo.
            fields.put("catalogId", "" + ResourceUtils.getFolderInfo(catalog).getCfid());
            fields.put("cpi", "" + ResourceUtils.getFolderInfo(catalog).getCpi());
            fields.put("myCourseIds", jsonArray + "");
            final Result<Object> result = new Result<>();
            NetworkManager.getInstance().getRetrofit(ServerUrls.learnUrl)
                    .create(CourseApi.class)
                    .updateCatalogCourses(fields)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String rawData = response.body();
                            // An empty body skips DataParser, so the callback gets a result with
                            // no raw data and no status set here.
                            if (!StringUtils.isEmpty(rawData)) {
                                result.setRawData(rawData);
                                DataParser.parseResultStatus(appContext, result);
                            }
                            if (callback != null) {
                                callback.onComplete(catalog, result);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // A failure is reported as status 0 with the generic message, passing
                            // the catalog back as the resource.
                            result.setStatus(0);
                            result.setMessage(appContext.getString(R.string.exception_data_get_error));
                            if (callback != null) {
                                callback.onComplete(catalog, result);
                            }
                        }
                    });
        } catch (Exception e) {
            // Errors while building the request are only printed. If they happen before onStart,
            // the callback receives neither onStart nor onComplete.
            e.printStackTrace();
        }
    }

    public void notifyChildrenChanged(Resource parent, List<Resource> children) {
        // Called synchronously on the caller's thread for each registered change listener.
        for (ResourceChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onChildrenChanged(parent, children);
            }
        }
    }

    public void notifyResourceReplaced(Resource oldResource, Resource newResource) {
        // Passes both the old and new resource through unchanged; no table is touched here.
        for (ResourceChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onResourceReplaced(oldResource, newResource);
            }
        }
    }

    public void notifyChildrenRemoved(Resource parent, List<Resource> children) {
        // Only notifies listeners; no server call or table change happens here.
        for (ResourceChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onChildrenRemoved(parent, children);
            }
        }
    }

    /**
     * Uses the same encoding as updateCatalogCourses, but sends only myCourseIds. The list order
     * is the order sent, and the callback gets null as the resource in both onStart and
     * onComplete.
     */
    public void saveMyCourseOrder(final Context context, List<Resource> courses, final ResourceCallback callback) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Resource resource : courses) {
                Object contents = resource.getContents();
                JSONObject json = new JSONObject();
                if (contents instanceof Clazz) {
                    json.put("type", 1);
                    Clazz clazz = (Clazz) contents;
                    json.put("courseId", clazz.course.id);
                    json.put("classId", clazz.id);
                    jsonArray.put(json);
                } else if (contents instanceof Course) {
                    json.put("type", 0);
                    Course course = (Course) contents;
                    json.put("courseId", course.id);
                    json.put("classId", 0);
                    jsonArray.put(json);
                }
            }
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("myCourseIds", new StringBody(jsonArray.toString(), Charset.forName("UTF-8")));
            if (callback != null) {
                callback.onStart(null);
            }
            Map<String, String> fields = new HashMap<>();
            // Only this fields map is sent with the request.
            fields.put("myCourseIds", jsonArray + "");
            final Result<Object> result = new Result<>();
            NetworkManager.getInstance().getRetrofit(ServerUrls.learnUrl)
                    .create(CourseApi.class)
                    .saveMyCourseOrder(fields)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String rawData = response.body();
                            if (!StringUtils.isEmpty(rawData)) {
                                result.setRawData(rawData);
                                DataParser.parseResultStatus(appContext, result);
                            }
                            if (callback != null) {
                                callback.onComplete(null, result);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            result.setStatus(0);
                            result.setMessage(appContext.getString(R.string.exception_data_get_error));
                            if (callback != null) {
                                callback.onComplete(null, result);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyResourcesLoaded(List<Resource> dataList) {
        // Only forwards the list to change listeners; nothing is stored.
        for (ResourceChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onResourcesLoaded(dataList);
            }
        }
    }

    /**
     * Uses the same per-course encoding as the other update calls, posted with the catalog's
     * FolderInfo cfid.
     */
    public void deleteMyCourses(final Context context, Resource catalog, List<Resource> courses, final ResourceCallback callback) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        ApiUrls.deleteMyCoursesUrl();
        try {
            JSONArray jsonArray = new JSONArray();
            // The cpi sent comes from the last Clazz or Course in the list, and stays an empty
            // string when none is present.
            String cpi = "";
            for (Resource resource : courses) {
                Object contents = resource.getContents();
                JSONObject json = new JSONObject();
                if (contents instanceof Clazz) {
                    json.put("type", 1);
                    Clazz clazz = (Clazz) contents;
                    json.put("courseId", clazz.course.id);
                    json.put("classId", clazz.id);
                    jsonArray.put(json);
                    cpi = clazz.cpi;
                } else if (contents instanceof Course) {
                    json.put("type", 0);
                    Course course = (Course) contents;
                    json.put("courseId", course.id);
                    json.put("classId", 0);
                    jsonArray.put(json);
                    cpi = course.cpi;
                }
            }
            if (callback != null) {
                callback.onStart(null);
            }
            Map<String, String> fields = new HashMap<>();
            // The catalog must carry FolderInfo content, because its cfid is read here after
            // onStart has already fired.
            fields.put("catalogId", "" + ResourceUtils.getFolderInfo(catalog).getCfid());
            fields.put("cpi", cpi);
            fields.put("myCourseIds", jsonArray + "");
            final Result<Object> result = new Result<>();
            NetworkManager.getInstance().getRetrofit(ServerUrls.learnUrl)
                    .create(CourseApi.class)
                    .deleteMyCourses(fields)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String rawData = response.body();
                            if (!StringUtils.isEmpty(rawData)) {
                                result.setRawData(rawData);
                                DataParser.parseResultStatus(appContext, result);
                            }
                            if (callback != null) {
                                callback.onComplete(null, result);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // A failure gives status 0 with the generic message, passing null as
                            // the resource.
                            result.setStatus(0);
                            result.setMessage(appContext.getString(R.string.exception_data_get_error));
                            if (callback != null) {
                                callback.onComplete(null, result);
                            }
                        }
                    });
        } catch (Exception e) {
            // Errors while encoding are only printed, with no callback if they happen before
            // onStart.
            e.printStackTrace();
        }
    }

    public void notifyRefresh() {
        // Like the other notify methods, runs synchronously on the caller's thread.
        for (ResourceChangeListener listener : changeListeners) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    public void addChangeListener(ResourceChangeListener listener) {
        this.changeListeners.add(listener);
    }

    public void removeChangeListener(ResourceChangeListener listener) {
        this.changeListeners.remove(listener);
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void setResourceProvider(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    /**
     * Drops the reference so a provider that the UI has finished with is no longer held by the
     * singleton.
     */
    public void clearResourceProvider() {
        resourceProvider = null;
    }

    /**
     * Gets local loads. onLoadStart runs on the caller's thread, and onLoaded runs on the main
     * thread with a fresh list copy.
     */
    public interface ResourceListListener {
        void onLoadStart();
        void onLoaded(List<Resource> resources);
    }

    /**
     * Gets server syncs. onLoadSuccess receives its own copy of the sorted data, the server
     * message and the whole Result.
     */
    public interface ResourceLoadListener {
        void onLoadStart();
        void onLoadSuccess(List<Resource> resources, String message, Result result);
        void onLoadFailed(String message);
    }

    /**
     * Fired only through the notify* methods above.
     */
    public interface ResourceChangeListener {
        void onRefresh();
        void onResourcesLoaded(List<Resource> resources);
        void onResourceUpdated(Resource resource);
        void onChildrenChanged(Resource parent, List<Resource> children);
        void onResourceReplaced(Resource oldResource, Resource newResource);
        void onChildrenRemoved(Resource parent, List<Resource> children);
    }

    /**
     * onStart comes before the request and onComplete after the response or failure. The resource
     * is null for order and delete calls.
     */
    public interface ResourceCallback {
        void onStart(Resource resource);
        void onComplete(Resource resource, Result result);
    }

    /**
     * Supplies the current selection and the tree root from whichever UI set it.
     */
    public interface ResourceProvider {
        List<Resource> getSelectedResources();
        Resource getRootResource();
    }

    /**
     * Called only on a successful, parsable response from checkElectiveCourse.
     */
    public interface ElectiveCourseCallback {
        void onResult(boolean haveElectiveCourse);
    }

}
