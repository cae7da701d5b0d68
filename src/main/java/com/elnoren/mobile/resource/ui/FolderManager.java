/*
 * Loads the current account's resource list from the server and keeps a copy of it. From that copy
 * it builds a tree of Folder nodes on a background thread, so callers can count the resources
 * under any folder. loadResources runs a ResourceListLoadTask; when the result is 1 with a message
 * list, it swaps in the copy and starts buildFolderTree on a new thread. The listener then gets
 * the list whenever the task returns a non-null object, whether or not the load succeeded, and may
 * be called before the tree is built. buildFolderTree, countResources and the swap of resources
 * all lock the instance, so a count made while a build holds the lock waits for it.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.Folder;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceListLoadTask;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TMsgList;
import com.gartetor.util.StringUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Process-wide holder of the last loaded resource list and the folder tree built from it; one
 * instance until clear drops it.
 */
public class FolderManager {
    private Handler handler = new Handler();
    private OnResourcesLoadedListener listener;
    private Folder rootFolder;
    private ArrayList<Resource> resources = new ArrayList<>();
    private List<Folder> folders = new ArrayList<>();

    /**
     * Created lazily by getInstance and set back to null by clear, so the next getInstance makes a
     * fresh manager.
     */
    private static FolderManager instance;

    private FolderManager() {
    }

    public static FolderManager getInstance() {
        if (instance == null) {
            instance = new FolderManager();
        }
        return instance;
    }

    /**
     * uid and puid only go into the URL, and the task runs as the account from AccountManager. The
     * context is passed on to the tree build.
     */
    public void loadResources(String uid, String puid, final Context context) {
        ResourceListLoadTask task = new ResourceListLoadTask(AccountManager.getInstance().getCurrentAccount());
        task.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object obj) {
                if (obj != null) {
                    TMsgList list = (TMsgList) obj;
                    // Only a result of 1 with a non-null message list updates resources and
                    // rebuilds the tree. Any other outcome keeps the previous data.
                    if (list.getResult() == 1) {
                        if (list.getMsg() != null) {
                            List<Resource> copy = copyResources(list.getMsg());
                            synchronized (FolderManager.this) {
                                resources.clear();
                                resources.addAll(copy);
                            }

                            // Refills the task's list with the same copy, so the listener sees the
                            // same elements as resources but in a separate list.
                            list.getMsg().clear();
                            list.getMsg().addAll(copy);

                            loadInBackground(context);
                        }
                    }

                    if (listener != null) {
                        listener.onLoaded(list);
                    }
                }
            }
        });
        task.execute(new String[]{ApiUrls.subscribeByUidUrl(uid, puid)}); // the task casts its params to String[]
    }

    /**
     * A shallow copy: a new list holding the same Resource objects.
     */
    private List<Resource> copyResources(List<Resource> source) {
        List<Resource> list = new ArrayList<>();
        list.addAll(source);
        return list;
    }

    private void loadInBackground(final Context context) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                buildFolderTree(context);
            }
        });
        thread.start();
    }

    /**
     * The order is required: the root must exist before attaching, and folders must be filled
     * before addMatchingChildren scans it.
     */
    private synchronized void buildFolderTree(Context context) {
        createRootFolder();
        buildFolders();
        attachSubFolders(context, rootFolder);
    }

    /**
     * Depth-first. Each node scans the whole folders list for its children, and a folder whose
     * parent id matches no node in the tree is never attached.
     */
    private void attachSubFolders(Context context, Folder folder) {
        addMatchingChildren(context, folder);
        if (folder.getSubList() != null && !folder.getSubList().isEmpty()) {
            for (Folder subFolder : folder.getSubList()) {
                attachSubFolders(context, subFolder);
            }
        }
    }

    /**
     * f becomes a child when its Resource cfid equals this node's FolderInfo cfid. For the root,
     * whose FolderInfo cfid is -1, that means folders with Resource cfid -1 become top-level. The
     * sub-list is created on first match, so leaf nodes keep a null sub-list.
     */
    private void addMatchingChildren(Context context, Folder folder) {
        for (Folder f : folders) {
            if (f.getResource().getCfid() == folder.getFolderInfo().getCfid()) {
                f.setResourceCount(getFolderResources(context, f).size());
                if (folder.getSubList() == null) {
                    folder.setSubList(new ArrayList<Folder>());
                }
                folder.getSubList().add(f);
            }
        }
    }

    /**
     * Rebuilt from scratch each time, keeping only resources in the folder catalog.
     */
    private void buildFolders() {
        folders = new ArrayList<>();
        for (Resource resource : this.resources) {
            // resources of this catalog id are folders
            if (StringUtils.isCata(resource.getCataid(), "100000017")) {
                Folder folder = new Folder();
                folder.setResource(resource);
                folder.setFolderInfo(ResourceUtils2.toFolderInfo(resource));
                folders.add(folder);
            }
        }
    }

    /**
     * Counts direct, non-folder contents only. Example: for a folder whose FolderInfo cfid is 7,
     * each resource with cfid 7 that is not itself a folder counts once, and subfolders are not
     * descended.
     */
    private List<Resource> getFolderResources(Context context, Folder folder) {
        List<Resource> files = new ArrayList<>();
        if (resources != null && !resources.isEmpty()) {
            for (Resource resource : resources) {
                if (StringUtils.isCata(resource.getCataid(), "100000017")
                        || resource.getCfid() != folder.getFolderInfo().getCfid()) {
                    continue;
                }
                files.add(resource);
            }
        }
        return files;
    }

    /**
     * The FolderInfo cfid -1 is the parent id that top-level folders must match. The placeholder
     * Resource keeps getResource non-null on the root.
     */
    private void createRootFolder() {
        rootFolder = new Folder();
        FolderInfo rootInfo = new FolderInfo();
        Resource resource = new Resource();
        resource.setCfid(-2L);
        rootFolder.setResource(resource);
        rootInfo.setCfid(-1L);
        rootFolder.setFolderInfo(rootInfo);
    }

    /**
     * Breadth-first search by FolderInfo cfid from parent, so the match nearest parent wins. It
     * returns null when nothing matches or an exception is caught.
     */
    public Folder findFolder(Folder parent, long cfid) {
        Queue<Folder> queue = new ArrayDeque<>();
        queue.add(parent);
        try {
            while (queue.size() != 0) {
                Folder folder = queue.poll();
                if (folder.getFolderInfo().getCfid() == cfid) {
                    return folder;
                }
                if (folder.getSubList() != null && !folder.getSubList().isEmpty()) {
                    for (Folder child : folder.getSubList()) {
                        queue.add(child);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Before any build, a bare root is made so the lookup has a start node. Sums resourceCount
     * over the found folder and all its descendants. Example: 2 direct files plus a subfolder with
     * 3 gives 5.
     */
    public synchronized int countResources(long cfid) {
        if (rootFolder == null) {
            createRootFolder();
        }
        int count = 0;
        Folder folder = findFolder(rootFolder, cfid);
        if (folder == null) return 0;
        Queue<Folder> queue = new ArrayDeque<>();
        queue.add(folder);
        while (queue.size() != 0) {
            Folder temp = queue.poll();
            count += temp.getResourceCount();
            if (temp.getSubList() != null && !temp.getSubList().isEmpty()) {
                for (Folder child : temp.getSubList()) {
                    queue.add(child);
                }
            }
        }
        return count;
    }

    /**
     * Returns the live list, not a copy. Its contents change on the next successful load or on
     * clear.
     */
    public ArrayList<Resource> getResources() {
        return resources;
    }

    /**
     * Empties the list and drops the singleton. Anyone still holding the old instance keeps using
     * that object.
     */
    public void clear() {
        if (resources != null && !resources.isEmpty()) {
            resources.clear();
        }
        instance = null;
    }

    public void setListener(OnResourcesLoadedListener listener) {
        this.listener = listener;
    }

    public interface OnResourcesLoadedListener {
        void onLoaded(TMsgList<Resource> msgList);
    }

}
