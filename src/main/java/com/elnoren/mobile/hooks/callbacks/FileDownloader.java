package com.elnoren.mobile.hooks.callbacks;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.downloadcenter.download.DownloadCallback2;
import com.elnoren.mobile.hooks.CallbackRegistry;

import java.io.File;

/**
 * 文件下载接口
 */
public interface FileDownloader {
    
    /**
     * 下载文件
     */
    void downloadFile(String fileUrl, String savePath, File file, DownloadCallback2 callback);
    
    // The contact screens open a department's group and its settings through this hook; the
    // group pages are behind the ActivityStarter hook.
    default void openGroup(Activity activity, String groupId, String bbsId, String name) {
        CallbackRegistry.getActivityStarter().openWithParams(activity, groupId, bbsId, name);
    }

    default void openDeptSettings(Activity activity, Bundle bundle) {
        CallbackRegistry.getActivityStarter().openWithBundle(activity, bundle);
    }

    /**
     * 空实现
     */
    FileDownloader DEFAULT = new NoOpFileDownloader();
    
    /**
     * The callback is never invoked, so callers get neither success nor failure.
     */
    class NoOpFileDownloader implements FileDownloader {
        @Override
        public void downloadFile(String fileUrl, String savePath, File file, DownloadCallback2 callback) {
            // no-op
        }
    }
}
