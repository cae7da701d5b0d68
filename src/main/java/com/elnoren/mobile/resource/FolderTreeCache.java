/*
 * Keeps an in-memory tree of the current account's folders, with a recursive resource count for
 * each folder. refresh asks ResourceManager for all resources. When they arrive, a background
 * thread rebuilds the tree from the folder resources and the local database, swaps the counts into
 * a shared map and publishes the finished root for findFolder. Listeners are then told on the main
 * thread. The loading and reloadPending flags stop loads from overlapping and queue one more load
 * when refresh is called during a load.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class FolderTreeCache {

    private static FolderTreeCache instance;

    /**
     * cfidCounts is static and guarded by its own monitor. It maps a folder cfid to the number of
     * non-folder resources in that folder and in all its descendants.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<Long, Integer> cfidCounts = new HashMap<>();

    /**
     * loading is set in refresh. It is cleared on the main thread after the listeners run, or in
     * onLoaded when a reload was queued.
     */
    private boolean loading;
    private boolean reloadPending;
    private boolean countsFrozen;
    private Folder rootFolder;
    /**
     * Volatile, so findFolder on any thread sees a fully built tree. rootFolder is the tree under
     * construction and may be partial.
     */
    private volatile Folder builtRoot;
    private List<Resource> resources = new ArrayList<>();
    private Set<RefreshListener> listeners = new HashSet<>();
    private List<Folder> folders = new ArrayList<>();
    private ResourceManager.FolderListCallback loaderCallback = new ResourceManager.FolderListCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onLoaded(Context context, List<Resource> remote, Account account) {
            // The loaded list is copied into the cache's own list, and then the list passed in is
            // cleared.
            resources.clear();
            resources.addAll(remote);
            remote.clear();
            // If refresh was called during this load, this result is not built. The flags are
            // reset and a new load starts, and that load's result is built instead.
            if (reloadPending) {
                loading = false;
                reloadPending = false;
                refresh(context);
            } else {
                reloadAsync(context);
            }
        }
    };

    private FolderTreeCache() {
    }

    /**
     * Returns 0 for an unknown cfid and while recountFolders is swapping in new counts.
     */
    public int getCount(long cfid) {
        if (countsFrozen) {
            return 0;
        }
        Integer c;
        synchronized (cfidCounts) {
            c = cfidCounts.get(cfid);
        }
        if (c == null) {
            return 0;
        }
        return c;
    }

    public static FolderTreeCache getInstance() {
        if (instance == null) {
            synchronized (FolderTreeCache.class) {
                if (instance == null) {
                    instance = new FolderTreeCache();
                }
            }
        }
        return instance;
    }

    /**
     * A second call during a load only sets reloadPending, so this path starts at most one load at
     * a time.
     */
    public void refresh(final Context context) {
        if (loading) {
            reloadPending = true;
            return;
        }
        loading = true;
        ResourceManager.getInstance().loadAllResources(context, loaderCallback);
    }

    private void reloadAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                reload(context);
            }
        }).start();
    }

    /**
     * Synchronized so two rebuilds cannot interleave on the shared rootFolder and folders fields.
     * The order matters: folders must exist before fillTree attaches them, and the counts need the
     * filled tree.
     */
    private synchronized void reload(Context context) {
        buildRootFolder();
        buildFolders();
        fillTree(context, rootFolder);
        recountFolders();
        builtRoot = rootFolder;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<RefreshListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    RefreshListener listener = iterator.next();
                    if (listener == null) {
                        iterator.remove();
                        continue;
                    }
                    listener.onRefreshed();
                }
                loading = false;
            }
        });
    }

    /**
     * The root's folder info cfid is -1, so folders whose resource cfid is -1 become its top-level
     * children. The root's own resource cfid is -2.
     */
    private void buildRootFolder() {
        rootFolder = new Folder();
        FolderInfo folderInfo = new FolderInfo();
        Resource resource = new Resource();
        resource.setCfid(-2L);
        rootFolder.setResource(resource);
        folderInfo.setCfid(-1);
        rootFolder.setFolderInfo(folderInfo);
    }

    /**
     * Every loaded resource with cataid 100000017 becomes a Folder node. Other resources are not
     * placed in the tree; they are counted from the database instead.
     */
    private void buildFolders() {
        folders = new ArrayList<Folder>();
        for (Resource res : resources) {
            if (StringUtils.isEqual(res.getCataid(), "100000017")) {
                Folder folder = new Folder();
                folder.setResource(res);
                folder.setFolderInfo(ResourceUtils2.getFolderInfo(res));
                folders.add(folder);
            }
        }
    }

    /**
     * Depth-first: a folder's children are attached, then each child is filled in turn. The
     * recursion depth follows the folder nesting.
     */
    private void fillTree(Context context, Folder folder) {
        attachFolderChildren(context, folder);
        if (folder.getSubList() == null || folder.getSubList().isEmpty()) {
            return;
        }
        for (Folder f : folder.getSubList()) {
            fillTree(context, f);
        }
    }

    /**
     * A folder is a child when its resource cfid equals the parent's folder info cfid. Each
     * child's own resourceCount is set from the database here.
     */
    private void attachFolderChildren(Context context, Folder folder) {
        for (Folder f : folders) {
            if (f.getResource().getCfid() == folder.getFolderInfo().getCfid()) {
                int count = loadFolderResources(context, f).size();
                f.setResourceCount(count);
                if (folder.getSubList() == null) {
                    folder.setSubList(new ArrayList<Folder>());
                }
                folder.getSubList().add(f);
            }
        }
    }

    /**
     * Reads the rows for the current uid and the folder's cfid and drops those with cataid
     * 100000017, so subfolders are not counted as resources.
     */
    private List<Resource> loadFolderResources(Context context, Folder folder) {
        List<Resource> result = new ArrayList<Resource>();
        List<Resource> resources =
                ResourceDao.getInstance(context).getByOwnerAndFolder(
                        AccountManager.getInstance().getAccount().getUid(), folder.getFolderInfo().getCfid());
        if (resources == null || resources.isEmpty()) {
            return result;
        }
        for (Resource res : resources) {
            if (StringUtils.isEqual(res.getCataid(), "100000017")) {
                continue;
            }
            result.add(res);
        }
        return result;
    }

    /**
     * The counts are built in a local map first and swapped in under the lock, so a locked reader
     * sees either the old set or the new set in full.
     */
    private void recountFolders() {
        // getCount reports zero while the counts are being rebuilt
        countsFrozen = true;
        Map<Long, Integer> counts = new HashMap<>();
        for (Folder f : folders) {
            FolderInfo folderInfo = f.getFolderInfo();
            int count = countResources(folderInfo.getCfid());
            counts.put(folderInfo.getCfid(), count);
        }
        synchronized (cfidCounts) {
            cfidCounts.clear();
            cfidCounts.putAll(counts);
        }
        countsFrozen = false;
    }

    /**
     * Sums resourceCount over the folder and all its descendants, breadth-first. Example: folder A
     * with 2 resources, child B with 3 and grandchild C with 1 gives A 6, B 4 and C 1.
     */
    private int countResources(long cfid) {
        int count = 0;
        Folder folder = findFolderIn(rootFolder, cfid);
        if (folder == null) {
            return count;
        }
        Queue<Folder> folderQueue = new ArrayDeque<Folder>();
        folderQueue.add(folder);
        while (folderQueue.size() != 0) {
            folder = folderQueue.poll();
            count += folder.getResourceCount();
            if (folder.getSubList() != null && !folder.getSubList().isEmpty()) {
                for (Folder f : folder.getSubList()) {
                    if (f == null) continue;
                    folderQueue.add(f);
                }
            }
        }
        return count;
    }

    /**
     * Breadth-first search over the tree being built. findFolder does the same search over the
     * published builtRoot.
     */
    private Folder findFolderIn(Folder root, long cfid) {
        if (root == null) {
            return null;
        }
        Queue<Folder> folderQueue = new ArrayDeque<Folder>();
        folderQueue.add(root);
        while (folderQueue.size() != 0) {
            Folder folder = folderQueue.poll();
            if (folder.getFolderInfo().getCfid() == cfid) {
                return folder;
            }
            if (folder.getSubList() != null && !folder.getSubList().isEmpty()) {
                for (Folder f : folder.getSubList()) {
                    folderQueue.add(f);
                }
            }
        }
        return null;
    }

    /**
     * Reads builtRoot once, so a single search sees a single tree even if a rebuild publishes a
     * new root meanwhile. Returns null before the first build.
     */
    public Folder findFolder(long cfid) {
        Folder root = builtRoot;
        if (root == null) {
            return null;
        }
        Queue<Folder> folderQueue = new ArrayDeque<Folder>();
        folderQueue.add(root);
        while (folderQueue.size() != 0) {
            Folder folder = folderQueue.poll();
            if (folder.getFolderInfo().getCfid() == cfid) {
                return folder;
            }
            if (folder.getSubList() != null && !folder.getSubList().isEmpty()) {
                for (Folder f : folder.getSubList()) {
                    folderQueue.add(f);
                }
            }
        }
        return null;
    }

    /**
     * Listeners are held in the set until removed. The set is iterated on the main thread in
     * reload's posted runnable.
     */
    public void addListener(RefreshListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RefreshListener listener) {
        listeners.remove(listener);
    }

    public interface RefreshListener {
        public void onRefreshed();
    }

}
