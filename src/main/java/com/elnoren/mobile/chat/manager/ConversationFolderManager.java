package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.ConversationItem;
import com.elnoren.mobile.chat.dao.ConversationFolderDao;
import com.elnoren.mobile.chat.dao.ConversationItemDao;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Folders of the messages tab. The folders (ConversationFolder table) and which conversation sits in which folder
 * (folderId of the ConversationItem table) are kept for the current account; a conversation list is folded by
 * {@link #collect} into one entry of type 21 per top-level folder, whose tag object is the folder's {@link FolderCache}.
 */
public class ConversationFolderManager {
    /** Folder id of a conversation that is in no folder. */
    public static final String NO_FOLDER = "0";

    public static ConversationFolderManager instance;

    private final Context context;
    private final ConversationFolderDao folderDao;
    private final ConversationItemDao itemDao;

    /** The folders by id, in the order they were loaded. */
    private final Map<String, FolderCache> folders = new LinkedHashMap<>();
    /** The folder of each folded conversation, by conversation id. */
    private final Map<String, String> folderOfConversation = new HashMap<>();

    private ConversationFolderManager(Context context) {
        this.context = context;
        this.folderDao = ConversationFolderDao.getInstance(context);
        this.itemDao = ConversationItemDao.getInstance(context);
    }

    public static synchronized ConversationFolderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationFolderManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Reads the folders and the folded conversations of the current account from the database. */
    public synchronized void loadFolders() {
        folders.clear();
        folderOfConversation.clear();
        List<ConversationFolder> list = folderDao.getAll();
        if (list != null) {
            for (ConversationFolder folder : list) {
                folders.put(folder.getId(), new FolderCache(folder));
            }
        }
        List<ConversationItem> items = itemDao.getConversations();
        if (items != null) {
            for (ConversationItem item : items) {
                if (isFolderId(item.getFolderId())) {
                    folderOfConversation.put(item.getId(), item.getFolderId());
                }
            }
        }
    }

    private static boolean isFolderId(String folderId) {
        return !TextUtils.isEmpty(folderId) && !NO_FOLDER.equals(folderId);
    }

    /** Empties every folder's conversations before a list is folded again. */
    public synchronized void reset() {
        for (FolderCache cache : folders.values()) {
            cache.conversionInfoList.clear();
            cache.unReadCount = 0;
            cache.redPointStatus = 0;
            cache.lastMsgTime = 0;
        }
    }

    /** Puts the conversation into its folder's cache; true when it is folded (it sits in a known folder). */
    public synchronized boolean collect(ConversationInfo info) {
        if (info == null || info.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
            return false;
        }
        FolderCache cache = folders.get(folderOfConversation.get(info.getId()));
        if (cache == null) {
            return false;
        }
        cache.conversionInfoList.add(info);
        if (!info.isNoDisturbing()) {
            cache.unReadCount += info.getUnReadCount();
        } else if (info.getUnReadCount() > 0) {
            cache.redPointStatus = 1;
        }
        cache.lastMsgTime = Math.max(cache.lastMsgTime, info.getLastMsgTime());
        return true;
    }

    /**
     * One entry of type 21 per top-level folder that holds conversations; a nested folder's entry goes into its
     * parent folder's cache.
     */
    public synchronized List<ConversationInfo> getFolderItems() {
        List<ConversationInfo> items = new ArrayList<>();
        for (FolderCache cache : folders.values()) {
            if (cache.conversionInfoList.isEmpty()) {
                continue;
            }
            ConversationInfo entry = toConversation(cache);
            FolderCache parent = folders.get(cache.folder.getPid());
            if (parent != null && parent != cache) {
                parent.conversionInfoList.add(entry);
                parent.unReadCount += cache.unReadCount;
            } else {
                items.add(entry);
            }
        }
        return items;
    }

    private static ConversationInfo toConversation(FolderCache cache) {
        ConversationInfo entry = new ConversationInfo();
        entry.setId(cache.folder.getId());
        entry.setTitle(cache.folder.getName());
        entry.setType(ConversationInfo.TYPE_CONVERSATION_FOLDER);
        entry.setUnReadCount(cache.unReadCount);
        entry.setLastMsgTime(cache.lastMsgTime);
        entry.setTagObj(cache);
        return entry;
    }

    /** Folds the list: folded conversations leave it when skipFolded, and the folder entries are added. */
    public synchronized void applyFolders(List<ConversationInfo> list, boolean skipFolded) {
        if (list == null) {
            return;
        }
        reset();
        for (int i = 0; i < list.size(); i++) {
            if (collect(list.get(i)) && skipFolded) {
                list.remove(i);
                i--;
            }
        }
        list.addAll(getFolderItems());
    }

    /**
     * Folds the list as {@link #applyFolders} does, but hands back the first folder entry instead of adding it
     * (the caller adds it); null when no folder holds any of the conversations.
     */
    public synchronized ConversationInfo createFolderConversation(List<ConversationInfo> list, boolean skipFolded) {
        if (list == null) {
            return null;
        }
        reset();
        for (int i = 0; i < list.size(); i++) {
            if (collect(list.get(i)) && skipFolded) {
                list.remove(i);
                i--;
            }
        }
        List<ConversationInfo> items = getFolderItems();
        if (items.isEmpty()) {
            return null;
        }
        list.addAll(items.subList(1, items.size()));
        return items.get(0);
    }

    /** True when the conversation sits in the folder with the given id. */
    public synchronized boolean isInFolder(String conversationId, int folderId) {
        return !TextUtils.isEmpty(conversationId)
                && String.valueOf(folderId).equals(folderOfConversation.get(conversationId));
    }

    public boolean isConversationInFolder(String conversationId, int folderId) {
        return isInFolder(conversationId, folderId);
    }

    /** Moves the conversation into the folder named by its tag (the folder id the move screen chose). */
    public void moveIn(ConversationInfo info) {
        if (info == null || TextUtils.isEmpty(info.getTag())) {
            return;
        }
        setFolder(info, info.getTag());
    }

    /** Takes the conversation out of its folder. */
    public void moveOut(ConversationInfo info) {
        if (info == null) {
            return;
        }
        setFolder(info, NO_FOLDER);
    }

    /** Files the conversation under the folder its tag names, or under none when the tag is empty. */
    public void updateConversationFolder(ConversationInfo info) {
        if (info == null) {
            return;
        }
        setFolder(info, TextUtils.isEmpty(info.getTag()) ? NO_FOLDER : info.getTag());
    }

    private void setFolder(ConversationInfo info, String folderId) {
        ConversationItem item = itemDao.getConversation(info.getId(), info.getType());
        long now = System.currentTimeMillis();
        if (item == null) {
            item = new ConversationItem();
            item.setId(info.getId());
            item.setType(info.getType());
            item.setInsertTime(now);
        }
        item.setFolderId(folderId);
        item.setUpdateTime(now);
        itemDao.saveConversation(item);
        synchronized (this) {
            if (isFolderId(folderId)) {
                folderOfConversation.put(info.getId(), folderId);
            } else {
                folderOfConversation.remove(info.getId());
            }
        }
    }

    /** The folders, in the order they were loaded. */
    public synchronized List<ConversationFolder> getFolders() {
        List<ConversationFolder> list = new ArrayList<>();
        for (FolderCache cache : folders.values()) {
            list.add(cache.folder);
        }
        return list;
    }

    /**
     * Saves a new folder under the parent folder (pid; empty or "0" for the top level), one level below it; false
     * when the name is empty or another folder has it.
     */
    public boolean createFolder(String name, String pid) {
        if (TextUtils.isEmpty(name) || folderDao.existsByName(name)) {
            return false;
        }
        ConversationFolder folder = new ConversationFolder();
        folder.setId(java.util.UUID.randomUUID().toString());
        folder.setName(name);
        folder.setPid(isFolderId(pid) ? pid : NO_FOLDER);
        ConversationFolder parent = isFolderId(pid) ? folderDao.getById(pid) : null;
        folder.setLevel(parent == null ? 1 : parent.getLevel() + 1);
        long now = System.currentTimeMillis();
        folder.setCreateTime(now);
        folder.setUpdateTime(now);
        boolean saved = folderDao.insertFolder(folder);
        loadFolders();
        return saved;
    }

    /** Gives the folder a new name; false when the name is empty or another folder has it. */
    public boolean renameFolder(ConversationFolder folder, String name) {
        if (folder == null || TextUtils.isEmpty(name) || folderDao.existsByName(name)) {
            return false;
        }
        folder.setName(name);
        folder.setUpdateTime(System.currentTimeMillis());
        boolean saved = folderDao.updateFolder(folder);
        loadFolders();
        return saved;
    }

    /** Deletes the folder; its conversations go back to the list. The callback hears a TData, result 1 on success. */
    public void deleteFolder(String folderId, TaskCallback callback) {
        deleteRemote(folderId, callback);
    }

    /**
     * Deletes the folders of the comma-joined ids in the background; their conversations go back to the list. The
     * callback hears a TData whose result is 1 when every folder was deleted.
     */
    public void deleteRemote(final String folderIds, final TaskCallback callback) {
        new AsyncTask<Void, Void, TData<String>>() {
            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected TData<String> doInBackground(Void... voids) {
                TData<String> data = new TData<>();
                data.setResult(1);
                if (folderIds == null) {
                    return data;
                }
                for (String id : folderIds.split(",")) {
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    itemDao.deleteByFolderId(id);
                    if (folderDao.existsById(id) && !folderDao.deleteById(id)) {
                        data.setResult(0);
                    }
                }
                loadFolders();
                return data;
            }

            @Override
            protected void onPostExecute(TData<String> data) {
                if (callback != null) {
                    callback.onPostExecute(data);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** A folder and the conversations it holds in the list now shown. */
    public static class FolderCache implements Parcelable {
        public ConversationFolder folder;
        public ArrayList<ConversationInfo> conversionInfoList = new ArrayList<>();
        /** Unread messages of the folder's conversations that are not muted. */
        public int unReadCount;
        /** 1 when a muted conversation of the folder has unread messages. */
        public int redPointStatus;
        public long lastMsgTime;

        public FolderCache(ConversationFolder folder) {
            this.folder = folder;
        }

        protected FolderCache(Parcel in) {
            folder = in.readParcelable(ConversationFolder.class.getClassLoader());
            conversionInfoList = in.createTypedArrayList(ConversationInfo.CREATOR);
            unReadCount = in.readInt();
            redPointStatus = in.readInt();
            lastMsgTime = in.readLong();
        }

        public static final Creator<FolderCache> CREATOR = new Creator<FolderCache>() {
            @Override
            public FolderCache createFromParcel(Parcel in) {
                return new FolderCache(in);
            }

            @Override
            public FolderCache[] newArray(int size) {
                return new FolderCache[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(folder, flags);
            dest.writeTypedList(conversionInfoList);
            dest.writeInt(unReadCount);
            dest.writeInt(redPointStatus);
            dest.writeLong(lastMsgTime);
        }
    }
}
