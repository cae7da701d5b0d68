/*
 * Reports and clears chat media caches: the image and voice folders from the chat SDK's path
 * helper, and the voice and video folders under the app cache directory. Size queries go through
 * calcDirSize and clearing through deleteFilesRecursively.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.common.ContextHolder;
import com.gartetor.cache.AppCacheDir;
import com.hyphenate.util.PathUtil;

import java.io.File;

public class ChatCacheManager extends ContextHolder {

    public ChatCacheManager(Context context) {
        super(context);
    }

    public long getImageCacheSize() {
        return calcDirSize(PathUtil.getInstance().getImagePath());
    }

    public long getVoiceCacheSize() {
        return calcDirSize(PathUtil.getInstance().getVoicePath());
    }

    /**
     * Sums the lengths of direct children only, so files inside subfolders are not counted; a null
     * root gives 0.
     */
    private long calcDirSize(File root) {
        if(root == null) {
            return 0;
        }

        long size = 0;

        File[] files = root.listFiles();
        if(files != null) {
            for (File file : files) {
                size += file.length();
            }
        }

        return size;
    }

    public void clearImageCache() {
        File root = PathUtil.getInstance().getImagePath();
        deleteFilesRecursively(root);
    }

    public void clearVoiceCache() {
        File root = PathUtil.getInstance().getVoicePath();
        deleteFilesRecursively(root);
    }

    /**
     * Deletes files throughout the tree but leaves every directory in place, the root included.
     */
    private void deleteFilesRecursively(File root) {
        File[] files = root.listFiles();
        if(files != null) {
            for (File file : files) {
                if(file.isDirectory()) {
                    deleteFilesRecursively(file);
                } else {
                    file.delete();
                }
            }
        }
    }

    public long getCachedVoiceSize() {
        return calcDirSize(AppCacheDir.getInstance().getFile("voice"));
    }

    public long getCachedVideoSize() {
        return calcDirSize(AppCacheDir.getInstance().getFile("video_cache"));
    }

    public void clearCachedVoice() {
        deleteFilesRecursively(AppCacheDir.getInstance().getFile("voice"));
    }

    public void clearCachedVideo() {
        deleteFilesRecursively(AppCacheDir.getInstance().getFile("video_cache"));
    }
}
