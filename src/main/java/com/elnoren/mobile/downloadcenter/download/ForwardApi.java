package com.elnoren.mobile.downloadcenter.download;

import android.content.Context;

import com.elnoren.mobile.main.Model.ClearCacheItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the download centre keeps on the device, for the cache cleaner: one item per download task, typed by
 * the task's kind (0 a single package, 1 a chapter), named by its title, sized by the bytes it saved, with
 * the task id (the cleaner removes it through {@link DownloadManager2#removeDownload}) and its file.
 */
public class ForwardApi {

    private static ForwardApi instance;

    private ForwardApi() {
    }

    public static synchronized ForwardApi getInstance() {
        if (instance == null) {
            instance = new ForwardApi();
        }
        return instance;
    }

    public List<ClearCacheItem> getDownloadItems(Context context) {
        List<ClearCacheItem> items = new ArrayList<>();
        for (DownloadTask task : DownloadManager2.getInstance(context).getAllTasks()) {
            if (task == null) {
                continue;
            }
            ClearCacheItem item = new ClearCacheItem();
            item.setItemId(task.getId());
            item.setItemName(task.getTitle());
            item.setItemType(task.getCateId());
            File file = task.getFile();
            item.setItemPath(file != null ? file.getAbsolutePath() : null);
            item.setItemSize(file != null && file.exists() ? file.length() : task.getFinishedSize());
            items.add(item);
        }
        return items;
    }
}
