/*
 * Process-wide coordinator for topic-folder network work: it loads a group's folder tree, moves a
 * topic into a folder and moves a folder under another. Each request runs on a DataLoadThread
 * given an "apiUrl" bundle. FolderLoadCompleteListener parses the response in the background
 * according to the task type and posts the outcome through handler to whichever single
 * loadCallback or operationCallback is stored at that moment. A new request replaces the stored
 * callback, and release or reset clears it. Separate listener lists, fed by the notify methods,
 * let other screens hear about moved topics and changed folders, and static helpers build the
 * argument bundles for opening the folder-list and setting screens.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.elnoren.core.AppContextHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.GroupTopicSettingActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TopicFolderManager {

    /**
     * Each request gets its own instance; folder is the destination handed to moveTopic or
     * moveFolder and is reported back on success.
     */
    private class FolderLoadCompleteListener implements DataLoadThread.OnCompleteListener {

        private Group group;
        private TopicFolder folder;
        /**
         * Captured when the listener is built, just after moveTopic stores the new callback, so it
         * identifies the request this listener belongs to.
         */
        private FolderOperationCallback callback = operationCallback;

        public FolderLoadCompleteListener(TopicFolder folder) {
            this.folder = folder;

        }

        public FolderLoadCompleteListener() {

        }

        public FolderLoadCompleteListener(Group group) {
            this.group = group;

        }

        /**
         * Runs on the loader's background thread; all UI delivery goes through handler.
         */
        @Override
        public void onCompleteInBackground(Context context, boolean isFromNet, int taskType, Result result) {

            switch (taskType) {
                case TASK_LOAD_FOLDERS:
                    // parseFolderList fills in the status, data and message, so it must run before
                    // notifyLoadResult reads them.
                    parseFolderList(result, context);
                    notifyLoadResult(context, result);
                    break;
                case TASK_MOVE_TOPIC:
                    DataParser.parseResultStatus(context, result);
                    // A topic-move result is dropped if release or a newer request has replaced
                    // the callback since this listener was created.
                    if (callback == operationCallback) {
                        notifyFolderResult(folder, result);
                    }
                    break;
                case TASK_MOVE_FOLDER:
                    DataParser.parseResultStatus(context, result);
                    // A folder-move result goes to whatever callback is registered when it
                    // arrives, subject only to the null checks.
                    notifyOperationResult(result, folder);
                    break;
            }
        }
    }

    /**
     * Invoked on the handler's thread; onLoadFailed receives a fresh, empty root rather than
     * partial data.
     */
    public interface FolderLoadCallback {
        void onLoadStart();

        void onLoaded(TopicFolder folder);

        void onLoadFailed(TopicFolder rootFolder, String message);
    }

    /**
     * Notified synchronously by notifyTopicMoved and notifyTopicFolderChanged, on the caller's
     * thread.
     */
    public interface TopicMoveListener {
        void onTopicMoved(TopicFolder rootFolder, TopicFolder targetFolder, Topic topic);

        void onTopicFolderChanged(TopicFolder rootFolder);
    }

    public interface FolderOperationCallback {
        void onOperationStart();

        void onOperationError(String msg);

        void onOperationSuccess(TopicFolder result, String msg);
    }

    public interface FolderChangeListener {
        void onFolderMoved(TopicFolder rootFolder, TopicFolder targetFolder, TopicFolder movedFolder);

        void onFolderChanged(TopicFolder rootFolder);
    }

    /**
     * Task-type codes passed to DataLoadThread and switched on in onCompleteInBackground.
     */
    private static final int TASK_LOAD_FOLDERS = 1;

    private static final int TASK_MOVE_TOPIC = 2;

    private static final int TASK_MOVE_FOLDER = 3;

    /**
     * Id of the synthetic root built by createRootFolder; the fragment compares against it to
     * detect the top level.
     */
    public static final int ROOT_FOLDER_ID = 0;


    private static TopicFolderManager instance;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so
     * getInstance must first run on the main thread for posts to reach the UI.
     */
    private Handler handler = new Handler();

    /**
     * Only one load callback is kept; a second loadFolders call replaces the first caller's.
     */
    private FolderLoadCallback loadCallback;

    private FolderOperationCallback operationCallback;

    private List<TopicMoveListener> topicMoveListeners = new ArrayList<>();

    private List<FolderChangeListener> folderListeners = new ArrayList<>();


    private TopicFolderManager() {
    }

    /**
     * Created lazily on first use; the inner check under the lock stops two threads from each
     * building an instance.
     */
    public static TopicFolderManager getInstance() {
        if (instance == null) {
            synchronized (TopicFolderManager.class) {
                if (instance == null) {
                    instance = new TopicFolderManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载话题文件夹列表
     *
     * @param context
     * @param group
     */
    public void loadFolders(Context context, Group group, String classId, FolderLoadCallback callback) {
        // The callback is stored before validation, so invalid arguments still replace the
        // previous callback but start no request.
        this.loadCallback = callback;
        if (group == null || context == null || loadCallback == null) {
            return;
        }
        // The current account's puid, together with group id and class id, selects the tree to
        // fetch.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.buildTopicFolderTreeUrl(group.getId(), classId, puid));
        DataLoadThread thread = new DataLoadThread(context.getApplicationContext(), TASK_LOAD_FOLDERS, bundle);
        thread.setOnCompleteListener(new FolderLoadCompleteListener(group));
        thread.start();
    }

    /**
     * 创建根文件夹
     *
     * @return
     */
    public TopicFolder createRootFolder() {
        // Every call returns a new instance with id ROOT_FOLDER_ID, the localized root name and an
        // empty child list, so callers compare roots by id.
        TopicFolder rootFolder = new TopicFolder();
        rootFolder.setId(TopicFolderManager.ROOT_FOLDER_ID);
        rootFolder.setName(AppContextHolder.getString(R.string.comment_root_folder));
        rootFolder.setFolders(new ArrayList<TopicFolder>());
        return rootFolder;
    }

    /**
     * 重置管理器
     */
    public void reset() {
        // Clears both listener lists and the operation callback but keeps loadCallback; release
        // does the opposite for the listeners.
        topicMoveListeners.clear();
        folderListeners.clear();
        operationCallback = null;
    }

    private void notifyOperationResult(Result result, final TopicFolder TopicFolder) {
        // Checked again inside the runnable, because release may run between the post and its
        // execution.
        if (operationCallback == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (operationCallback == null) return;
                // A status of 1 is treated as success; the message comes from the parsed response.
                if (result.getStatus() == 1) {
                    operationCallback.onOperationSuccess(TopicFolder, result.getMessage());
                } else {
                    operationCallback.onOperationError(result.getMessage());
                }
            }
        });
    }

    private void notifyFolderResult(final TopicFolder TopicFolder, Result result) {
        if (operationCallback == null) return;
        // The captured callback is compared at delivery time, so a result is dropped if the
        // callback was replaced or cleared in the meantime.
        final FolderOperationCallback callback = operationCallback;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != operationCallback) return;
                if (result.getStatus() == 1) {
                    operationCallback.onOperationSuccess(TopicFolder, result.getMessage());
                } else {
                    operationCallback.onOperationError(result.getMessage());
                }
            }
        });
    }

    /**
     * 通知加载结果给注册的回调
     *
     * @param result
     */
    private void notifyLoadResult(Context context, final Result result) {
        if (loadCallback == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadCallback == null) return;
                if (result.getStatus() == 1) {
                    // Data is the synthetic root that parseFolderList built, with parent links
                    // already bound.
                    TopicFolder rootFolder = (TopicFolder) result.getData();
                    loadCallback.onLoaded(rootFolder);
                } else {
                    loadCallback.onLoadFailed(createRootFolder(), result.getMessage());
                }
            }
        });
    }

    /**
     * 解析文件列表
     *
     * @param result
     * @param context
     */
    private void parseFolderList(Result result, Context context) {

        try {
            Gson gson = GsonProvider.getGson();
            // For a non-null Gson the instrumented fromJson path is taken; both paths parse the
            // raw response into TopicFolderListResult.
            TopicFolderListResult folderListResult = (!(gson instanceof Gson) ? gson.fromJson(result.getRawData(), TopicFolderListResult.class) : NBSGsonInstrumentation.fromJson(gson, result.getRawData(), TopicFolderListResult.class));
            if (folderListResult.getResult() == 1) {
                result.setStatus(1);
                // The server's top-level folders become children of a synthetic root, and
                // bindParentFolders then links the whole tree upward.
                TopicFolder rootFolder = createRootFolder();
                rootFolder.setFolders(folderListResult.getData());
                bindParentFolders(rootFolder);
                result.setData(rootFolder);
                result.setMessage(folderListResult.getMsg());
            } else {
                result.setStatus(0);
                result.setMessage(folderListResult.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            if (context == null) {
                return;
            }
            result.setMessage(ActivityUtils.getErrorMessage(context, e));
        }
    }

    /**
     * 将每个文件夹的parentFolder属性赋值为父级文件夹实例
     *
     * @param folder
     */
    private void bindParentFolders(TopicFolder folder) {
        // Null child lists count as empty, and recursion depth equals tree depth. Example: for
        // root→A→B, A's parent becomes root and B's parent becomes A.
        List<TopicFolder> list = folder.getFolders();
        if (list == null) {
            list = new ArrayList<>();
        }

        for (TopicFolder sub : list) {
            sub.setParentFolder(folder);
            bindParentFolders(sub);
        }
    }

    /**
     * 移动话题到文件夹中
     *
     * @param context
     * @param account
     * @param targetFolder
     * @param topic
     * @param callback
     */
    public void moveTopic(Context context, Account account, TopicFolder targetFolder, Topic topic, FolderOperationCallback callback) {
        // A null callback returns before any request; otherwise onOperationStart runs
        // synchronously on the caller's thread before the thread starts.
        this.operationCallback = callback;
        if (operationCallback == null) {
            return;
        }

        callback.onOperationStart();
        // The URL combines the account puid, the topic uuid, and the destination's id and folder
        // uuid.
        String apiurl = ApiUrls.addTopicToFolderOrDefault(account.getPuid(), "" + topic.getUuid(), "" + targetFolder.getId(), targetFolder.getFolder_uuid());
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiurl);
        DataLoadThread dataLoadThread = new DataLoadThread(context.getApplicationContext(),
                TASK_MOVE_TOPIC, bundle);
        dataLoadThread.setOnCompleteListener(new FolderLoadCompleteListener(targetFolder));
        dataLoadThread.start();
    }

    /**
     * 移动文件夹到指定的文件夹中
     *
     * @param context
     * @param account
     * @param targetFolder
     * @param selectedFolder
     * @param group
     * @param callback
     */
    public void moveFolder(Context context, Account account, TopicFolder targetFolder, TopicFolder selectedFolder, Group group, FolderOperationCallback callback) {
        this.operationCallback = callback;
        if (operationCallback == null) {
            return;
        }

        callback.onOperationStart();
        // The moved folder keeps its uuid and name and gets the destination's id as its new
        // parent; the group's bbsid and the account puid complete the URL.
        String apiurl = ApiUrls.buildUpdateTopicFolderUrl(selectedFolder.getFolder_uuid(), targetFolder.getId(), selectedFolder.getName(), account.getPuid(), group.getBbsid());

        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiurl);
        DataLoadThread dataLoadThread = new DataLoadThread(context.getApplicationContext(),
                TASK_MOVE_FOLDER, bundle);
        // The destination is handed to the listener, so onOperationSuccess reports where the
        // folder went.
        dataLoadThread.setOnCompleteListener(new FolderLoadCompleteListener(targetFolder));
        dataLoadThread.start();
    }


    /**
     * 注册一个监听器
     *
     * @param listener
     */
    public void addTopicMoveListener(TopicMoveListener listener) {
        // Duplicates are skipped through an equals-based contains check.
        if (!topicMoveListeners.contains(listener)) {
            topicMoveListeners.add(listener);
        }
    }

    /**
     * 反注册一个监听器
     *
     * @param listener
     * @return
     */
    public boolean removeTopicMoveListener(TopicMoveListener listener) {
        // Returns whether the listener was present.
        return topicMoveListeners.remove(listener);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Listeners are kept; only the two callbacks are cleared, so pending posts find null and
        // return early.
        loadCallback = null;
        operationCallback = null;
    }

    /**
     * 通知注册的回调，某个话题已被移动到文件夹中
     *
     * @param rootFolder
     * @param targetFolder
     * @param topic
     */
    public void notifyTopicMoved(TopicFolder rootFolder, TopicFolder targetFolder, Topic topic) {
        // Iterates the live list, so a listener must not add or remove listeners inside its
        // callback.
        for (TopicMoveListener listener : topicMoveListeners) {
            listener.onTopicMoved(rootFolder, targetFolder, topic);
        }
    }

    /**
     * 通知注册的回调，文件夹信息已改变
     *
     * @param rootFolder
     */
    public void notifyTopicFolderChanged(TopicFolder rootFolder) {
        for (TopicMoveListener listener : topicMoveListeners) {
            listener.onTopicFolderChanged(rootFolder);
        }
    }


    /**
     * 通知注册的回调，某个文件夹已移动到目标文件夹下
     *
     * @param rootFolder
     * @param targetFolder
     * @param movedFolder
     */
    public void notifyFolderMoved(TopicFolder rootFolder, TopicFolder targetFolder, TopicFolder movedFolder) {
        for (FolderChangeListener listener : folderListeners) {
            listener.onFolderMoved(rootFolder, targetFolder, movedFolder);
        }
    }

    /**
     * 通知注册的回调，文件夹信息已改变
     *
     * @param rootFolder
     */
    public void notifyFolderChanged(TopicFolder rootFolder) {
        for (FolderChangeListener listener : folderListeners) {
            listener.onFolderChanged(rootFolder);
        }
    }

    /**
     * 注册一个文件夹监听器
     *
     * @param listener
     */
    public void addFolderListener(FolderChangeListener listener) {
        // Same duplicate rule as addTopicMoveListener.
        if (!folderListeners.contains(listener)) {
            folderListeners.add(listener);
        }
    }

    /**
     * 反注册一个文件夹监听器
     *
     * @param listener
     * @return
     */
    public boolean removeFolderListener(FolderChangeListener listener) {
        return folderListeners.remove(listener);
    }

    // ----------------- 导航方法

    /**
     * 打开GroupTopicSettingActivity
     * @param context
     */
    public static void openSetting(Context context, TopicFolder folder, Group group) {
        // Passes the folder under the fragment's KEY_FOLDER key.
        Intent intent = new Intent(context, GroupTopicSettingActivity.class);
        Bundle bundle = new Bundle();

        bundle.putParcelable("group", group);
        bundle.putParcelable(TopicFolderListFragment.KEY_FOLDER, folder);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开TopicFolderListActivity
     * @param context
     * @param group
     * @param rootFolder
     * @param classInfo
     */
    public static void openFolderList(Context context, Group group,
                                      TopicFolder rootFolder,
                                      TopicFolder targetFolder,
                                      CourseGroupClassItem classInfo) {
        // Builds a move-mode bundle with no topic; targetFolder here is the folder to be moved,
        // which the fragment requires.
        Bundle bundle = new Bundle();

        bundle.putParcelable("group", group);
        bundle.putParcelable("mfolder", rootFolder);
        bundle.putParcelable("courseGroupClassInfo", classInfo);
        bundle.putParcelable(TopicFolderListFragment.KEY_FOLDER, targetFolder);
        bundle.putInt(TopicFolderListFragment.KEY_OPTION, TopicFolderListFragment.MODE_MOVE);

        Intent intent = new Intent(context, TopicFolderListActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开TopicFolderListActivity，选择某个文件夹并返回结果
     * @param activity
     * @param rootFolder
     * @param group
     * @param movedFolders
     * @param classInfo
     * @param requestCode
     */
    public static void openFolderListForResult(Activity activity,
                                               TopicFolder rootFolder,
                                               Group group,
                                               ArrayList<TopicFolder> movedFolders,
                                               CourseGroupClassItem classInfo, int requestCode) {
        // Select mode requires a non-empty movedFolders; the chosen folder returns as the
        // "selectFolder" extra under the given requestCode.
        Bundle bundle = new Bundle();

        bundle.putParcelable("group", group);
        bundle.putParcelable("mfolder", rootFolder);
        bundle.putParcelable("courseGroupClassInfo", classInfo);
        bundle.putParcelableArrayList(TopicFolderListFragment.KEY_MOVED_FOLDER_LIST, movedFolders);
        bundle.putInt(TopicFolderListFragment.KEY_OPTION, TopicFolderListFragment.MODE_SELECT);

        Intent intent = new Intent(activity, TopicFolderListActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
