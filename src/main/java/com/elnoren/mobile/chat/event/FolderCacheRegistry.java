/*
 * Keeps a list of root folder caches and finds a cache by folder id by searching each tree
 * depth-first. A cache's conversation list may hold entries of type 21 whose tag object is cast to
 * FolderCache and searched as a child, so the caches form trees. Roots are searched in the order
 * they were added.
 */
package com.elnoren.mobile.chat.event;

import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager.FolderCache;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 持有Folder缓存集合
 */

public class FolderCacheRegistry {
    private List<FolderCache> folderCaches;

    public FolderCacheRegistry() {
        folderCaches = new ArrayList<>();
    }

    public void addFolderCache(FolderCache folderCache) {
        folderCaches.add(folderCache);
    }

    /**
     * Returns null for a null or empty id, or when no tree holds that id; if several caches match,
     * the first root's tree wins.
     */
    public FolderCache findFolderCache(String parentFolderId) {
        if (TextUtils.isEmpty(parentFolderId)) {
            return null;
        }
        for (int i = 0; i < folderCaches.size(); i++) {
            FolderCache cache = findFolderCacheRecursive(folderCaches.get(i), parentFolderId);
            if (cache != null) {
                return cache;
            }
        }
        return null;
    }

    /**
     * Checks this folder's own id first, then recurses into each type-21 entry in list order, so
     * the search is pre-order; a null child ends only that branch.
     */
    public FolderCache findFolderCacheRecursive(FolderCache cache, String parentFolderId) {
        if (cache == null || TextUtils.isEmpty(parentFolderId)) {
            return null;
        }

        String folderId = cache.folder.getId();  // 当前文件夹id
        if (parentFolderId.equals(folderId)) {
            return cache;
        }

        //递归遍历子文件夹
        ArrayList<ConversationInfo> conversionInfoList = cache.conversionInfoList;
        if (conversionInfoList != null) {
            for (ConversationInfo conversationInfo : conversionInfoList) {
                if (conversationInfo.getType() == 21) {
                    FolderCache childCache = (FolderCache) conversationInfo.getTagObj();
                    FolderCache found = findFolderCacheRecursive(childCache, parentFolderId);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }
}
