package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ServerUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupListParser;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.topic.TopicFolderManager;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TDataList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The current user's groups: loads the list (with its folders) from the server, keeps it as a tree
 * under one root (folders are groups with isFolder 1 whose groups are in their list), tells the
 * screens how a load goes, and remembers which groups were opened (their unread count is then
 * 0), which topics the user praised and when each group was last seen.
 */
public class GroupManager {

    public enum LoadMode {
        /** First load; shows the cached list while it runs. */
        LOAD,
        /** Reload after a change. */
        REFRESH,
        /** Reload to catch up with the server. */
        SYNC
    }

    /**
     * Told about one fetch of the list. Every step does nothing unless overridden.
     */
    public interface LoadCallback {
        default void onStart() {
        }

        default void onFinish(boolean success, String message) {
        }

        default void onLoaded(boolean success, String message) {
        }
    }

    /**
     * Told when the kept list changed (fromCache: no new data came from the server).
     */
    public interface RefreshListener {
        void onRefresh(boolean fromCache);
    }

    /**
     * Applies a change to the kept group (null when none has the id) and returns whether it changed it.
     */
    public interface GroupMatcher {
        boolean matches(Group matched, Group limitGroup);
    }

    /**
     * Told whether a group has topic folders.
     */
    public interface GroupCheckCallback {
        void onStart();

        void onResult(boolean result);

        void onEmpty(String message);
    }

    private static final String PREFS = "group_manager";
    private static GroupManager instance;
    private static boolean loaded;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Group root = newRoot();
    private final List<GroupLoadListener> listeners = new ArrayList<>();
    private final List<RefreshListener> refreshListeners = new ArrayList<>();
    private final Set<String> openedGroups = new HashSet<>();
    private final Set<Long> praisedTopics = new HashSet<>();
    private boolean loading;
    /** Counts resets: a load started before the last reset (another account's list) is dropped when it ends. */
    private int generation;
    private final List<LoadCallback> pendingCallbacks = new ArrayList<>();

    private GroupManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager(context);
        }
        return instance;
    }

    /**
     * Whether a load of the list has succeeded since start or the last reset.
     */
    public static boolean isLoaded() {
        return loaded;
    }

    private static Group newRoot() {
        Group group = new Group();
        group.setId("0");
        group.setIsFolder(1);
        group.setFolderId(0L);
        group.setList(new ArrayList<Group>());
        return group;
    }

    // ---- listeners

    public synchronized void addListener(GroupLoadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(GroupLoadListener listener) {
        listeners.remove(listener);
    }

    public synchronized void addRefreshListener(RefreshListener listener) {
        if (listener != null && !refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }
    }

    public synchronized void removeRefreshListener(RefreshListener listener) {
        refreshListeners.remove(listener);
    }

    private void notifyRefresh(boolean fromCache) {
        List<RefreshListener> list;
        synchronized (this) {
            list = new ArrayList<>(refreshListeners);
        }
        for (RefreshListener listener : list) {
            listener.onRefresh(fromCache);
        }
    }

    private synchronized List<GroupLoadListener> loadListeners() {
        return new ArrayList<>(listeners);
    }

    // ---- loading

    /**
     * Loads the list from the server in the background; listeners hear start, success or error,
     * then end and finish, on the main thread. A load that is running is not started twice.
     */
    public void loadGroupList(Context context, final LoadMode mode) {
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }
        final int started = generation;
        for (GroupLoadListener listener : loadListeners()) {
            listener.onLoadStart(mode);
        }
        final String url = ServerUrls.buildMyCircleListUrl(AccountManager.getInstance().getCurrentAccount().getPuid());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<GroupFolder> folders = new ArrayList<>();
                final TDataList<Group> data = GroupListParser.parseGroupListWithFolders(url, GroupManager.this.context, folders);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started != generation) {
                            return;
                        }
                        onListLoaded(mode, data, folders);
                    }
                });
            }
        }).start();
    }

    /**
     * Same as loadGroupList.
     */
    public void load(Context context, LoadMode mode) {
        loadGroupList(context, mode);
    }

    /**
     * Same as fetchGroupList.
     */
    public void load(Context context, LoadCallback callback) {
        fetchGroupList(context, callback);
    }

    /**
     * Loads the list and tells the callback when it is there; a list already loaded is reported
     * at once.
     */
    public void fetchGroupList(Context context, LoadCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        if (loaded) {
            if (callback != null) {
                callback.onFinish(true, null);
                callback.onLoaded(true, null);
            }
            return;
        }
        if (callback != null) {
            synchronized (this) {
                pendingCallbacks.add(callback);
            }
        }
        loadGroupList(context, LoadMode.LOAD);
    }

    private void onListLoaded(LoadMode mode, TDataList<Group> data, List<GroupFolder> folders) {
        boolean success = data != null && data.getResult() == 1 && data.getData() != null;
        String message = data != null ? data.getErrorMsg() : null;
        if (success) {
            setTree(data.getData().getList(), folders);
            loaded = true;
        }
        synchronized (this) {
            loading = false;
        }
        for (GroupLoadListener listener : loadListeners()) {
            if (success) {
                listener.onLoadSuccess(mode, message);
            } else {
                listener.onLoadError(mode, message);
            }
            listener.onLoadEnd(mode);
            listener.onLoadFinish(mode);
        }
        List<LoadCallback> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for (LoadCallback callback : callbacks) {
            callback.onFinish(success, message);
            callback.onLoaded(success, message);
        }
        notifyRefresh(!success);
    }

    /**
     * The folders first (each holding its groups), then the groups outside any folder.
     */
    private synchronized void setTree(List<Group> groups, List<GroupFolder> folders) {
        List<Group> items = new ArrayList<>();
        if (folders != null) {
            for (GroupFolder folder : folders) {
                Group node = new Group();
                node.setId(String.valueOf(folder.getId()));
                node.setFolderId(folder.getId());
                node.setName(folder.getName());
                node.setIsFolder(1);
                node.setSort(folder.getSort());
                node.setList(folder.getList() != null ? new ArrayList<>(folder.getList()) : new ArrayList<Group>());
                node.setParent(root);
                for (Group child : node.getList()) {
                    child.setParent(node);
                }
                items.add(node);
            }
        }
        if (groups != null) {
            for (Group group : groups) {
                group.setParent(root);
                items.add(group);
            }
        }
        root.setList(items);
    }

    /**
     * Forgets the list, for example after the account changed.
     */
    public synchronized void reset() {
        root.setList(new ArrayList<Group>());
        openedGroups.clear();
        praisedTopics.clear();
        loaded = false;
        // A load still running is the old account's: it is dropped, and the next load starts at once.
        generation++;
        loading = false;
    }

    // ---- the tree

    public Group getGroupRoot() {
        return root;
    }

    /**
     * The root as the folder pickers walk it: folders and the groups outside them.
     */
    public Group getFolderRoot() {
        return root;
    }

    public Group getGroupData() {
        return root;
    }

    /**
     * The top-level items: folders and groups outside folders.
     */
    public synchronized List<Group> getList() {
        return new ArrayList<>(root.getList());
    }

    /**
     * Same as getList.
     */
    public List<Group> getAllItems() {
        return getList();
    }

    public synchronized boolean isEmpty() {
        return root.getList().isEmpty();
    }

    public synchronized List<Group> getFolders() {
        List<Group> folders = new ArrayList<>();
        for (Group item : root.getList()) {
            if (item.getIsFolder() == 1) {
                folders.add(item);
            }
        }
        return folders;
    }

    /**
     * Every group, inside folders or not, without the folders.
     */
    public synchronized List<Group> getLeafGroups() {
        List<Group> leaves = new ArrayList<>();
        collect(root, leaves, false);
        return leaves;
    }

    /**
     * Same as getLeafGroups.
     */
    public List<Group> getGroups() {
        return getLeafGroups();
    }

    /**
     * Every folder and group of the tree.
     */
    public synchronized List<Group> getAllNodes() {
        List<Group> nodes = new ArrayList<>();
        collect(root, nodes, true);
        return nodes;
    }

    private static void collect(Group parent, List<Group> out, boolean withFolders) {
        if (parent.getList() == null) {
            return;
        }
        for (Group item : parent.getList()) {
            if (item.getIsFolder() == 1) {
                if (withFolders) {
                    out.add(item);
                }
                collect(item, out, withFolders);
            } else {
                out.add(item);
            }
        }
    }

    /**
     * The folder or group with the id (or bbsid), or null.
     */
    public synchronized Group findFolderGroup(String id) {
        if (id == null) {
            return null;
        }
        List<Group> nodes = new ArrayList<>();
        collect(root, nodes, true);
        for (Group node : nodes) {
            if (id.equals(node.getId()) || id.equals(node.getBbsid())) {
                return node;
            }
        }
        return null;
    }

    /**
     * Whether the user is in the group with the id.
     */
    public boolean isJoined(String groupId) {
        Group group = findFolderGroup(groupId);
        return group != null && group.getIsFolder() != 1;
    }

    /**
     * The number of groups in the folder and its sub-folders.
     */
    public synchronized int countLeaves(Group folder) {
        List<Group> leaves = new ArrayList<>();
        if (folder != null) {
            collect(folder, leaves, false);
        }
        return leaves.size();
    }

    /**
     * Removes the group from the kept list (after the user left or dismissed it).
     */
    public void deleteGroup(Context context, Group group) {
        if (group == null) {
            return;
        }
        synchronized (this) {
            remove(root, group.getId());
        }
        notifyRefresh(true);
    }

    private static boolean remove(Group parent, String id) {
        if (parent.getList() == null || id == null) {
            return false;
        }
        for (int i = 0; i < parent.getList().size(); i++) {
            Group item = parent.getList().get(i);
            if (id.equals(item.getId())) {
                parent.getList().remove(i);
                return true;
            }
            if (item.getIsFolder() == 1 && remove(item, id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the kept group with the same id as the given one (null when none) to the matcher; when
     * it reports a change, the screens are told.
     */
    public void refreshGroupIf(Context context, Group group, GroupMatcher matcher) {
        if (group == null || matcher == null) {
            return;
        }
        Group kept = findFolderGroup(group.getId());
        if (matcher.matches(kept, group)) {
            notifyRefresh(true);
        }
    }

    // ---- unread counts

    /**
     * The group was opened: its unread count is 0 until the list is loaded again.
     */
    public synchronized void markUnread(String groupId) {
        if (groupId != null) {
            openedGroups.add(groupId);
        }
    }

    public synchronized void clearUnreadMarks() {
        openedGroups.clear();
    }

    public void notifyUnreadChanged(String groupId) {
        notifyRefresh(true);
    }

    public synchronized int getGroupUnreadCount(Group group) {
        if (group == null || openedGroups.contains(group.getId())) {
            return 0;
        }
        return Math.max(group.getGroupUnReadMsgCount(), 0);
    }

    /**
     * The unread count of a group, or the sum over the groups of a folder.
     */
    public int getEmptyCount(Group group) {
        if (group == null) {
            return 0;
        }
        if (group.getIsFolder() != 1) {
            return getGroupUnreadCount(group);
        }
        List<Group> leaves = new ArrayList<>();
        synchronized (this) {
            collect(group, leaves, false);
        }
        int count = 0;
        for (Group leaf : leaves) {
            count += getGroupUnreadCount(leaf);
        }
        return count;
    }

    // ---- praised topics

    public synchronized void addPraisedTopic(long topicId) {
        praisedTopics.add(topicId);
    }

    public synchronized void removePraisedTopic(long topicId) {
        praisedTopics.remove(topicId);
    }

    // ---- last visit times

    public void saveLastUpdateTime(Context context, String groupId, long time) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        prefs(context).edit().putLong(uid + "_" + groupId, time).apply();
    }

    public long getLastUpdateTime(Context context, String uid, String groupId) {
        return prefs(context).getLong(uid + "_" + groupId, 0L);
    }

    private SharedPreferences prefs(Context context) {
        Context c = context != null ? context : this.context;
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- topic folders

    /**
     * Asks the server for the group's topic folders: true when it has any, false when it has none,
     * onEmpty with the reason when the request failed.
     */
    public void checkTopics(Group group, final GroupCheckCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onStart();
        TopicFolderManager.getInstance().loadFolders(context, group, null, new TopicFolderManager.FolderLoadCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoaded(TopicFolder folder) {
                callback.onResult(folder != null && folder.getFolders() != null && !folder.getFolders().isEmpty());
            }

            @Override
            public void onLoadFailed(TopicFolder rootFolder, String message) {
                callback.onEmpty(message);
            }
        });
    }
}
