/*
 * Copies a folder's share type from the local database onto an in-memory folder and all of its
 * descendants. syncShareType compares the stored shareType with the one on the given resource and,
 * only when they differ, calls propagateShareType. That method walks the FolderTreeCache
 * breadth-first from the folder and, through updateFolderShareType, rewrites each folder's JSON
 * content, FolderInfo and database row.
 */
package com.elnoren.mobile.resource;

import android.content.Context;

import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils;

import java.util.ArrayDeque;
import java.util.Queue;

public class FolderShareSynchronizer {
    private Context context;

    public FolderShareSynchronizer(Context context) {
        // Only the application context is kept, so this object holds no activity.
        this.context = context.getApplicationContext();
    }

     /**
     * 同步共享信息属性
     */
    public void syncShareType(Account account, FolderTreeCache folderTree, long cfid, Resource res) {
        // Resources with any other cataid are ignored.
        if (!StringUtils.isEqual(res.getCataid(), "100000017")) {
            return;
        }
        // 获取数据库中该文件夹信息
        Resource localResource = ResourceDao.getInstance(context).getResource(account.getUid(),
                "100000017", String.valueOf(cfid));
        FolderInfo fi = ResourceUtils2.getFolderInfo(localResource);
        int shareType = fi.getShareType();
        fi = ResourceUtils2.getFolderInfo(res);
        // Nothing is written when both share types already agree.
        if (shareType == fi.getShareType()) {
            return;
        }
        fi.setShareType(shareType);
        // 逐层设置共享属性
        propagateShareType(folderTree, fi);
    }


    /**
     * 逐层设置该文件夹及其子文件夹的共享属性
     */
    public void propagateShareType(FolderTreeCache folderTree, FolderInfo fi) {
        int shareType = fi.getShareType();
        // If the folder is not in the tree, nothing changes, not even the starting folder.
        Folder folder = folderTree.findFolder(fi.getCfid());
        if (folder != null) {
            Queue<Folder> queue = new ArrayDeque<>();
            queue.add(folder);
            while (queue.size() != 0) {
                folder = queue.poll();
                // Every folder reached, the starting one included, gets the same shareType; null
                // children are skipped.
                updateFolderShareType(folder, shareType);
                if (folder.getSubList() != null && !folder.getSubList().isEmpty()) {
                    for (Folder f : folder.getSubList()) {
                        if (f != null) {
                            queue.add(f);
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新该文件夹共享属性信息
     */
    private void updateFolderShareType(Folder folder, int toShareType) {
        String content = folder.getResource().getContent();
        // fromProp must be built before setShareType below because it uses the old value. For
        // example, going from 2 to 0 replaces the first "shareType":2 in the content with
        // "shareType":0.
        String fromProp = "\"shareType\":" + folder.getFolderInfo().getShareType();
        String toProp = "\"shareType\":" + toShareType;
        StringBuilder sb = new StringBuilder();
        sb.append(content);
        sb.replace(content.indexOf(fromProp), content.indexOf(fromProp) + fromProp.length(), toProp);
        folder.getResource().setContent(sb.toString());
        folder.getFolderInfo().setShareType(toShareType);
        // Persists the rewritten content for this folder.
        ResourceDao.getInstance(context).updateContent(folder.getResource());
    }
}
