/*
 * Runs app start-up through a lazily created singleton. init starts a background thread and then,
 * on the caller's thread, logs the chat user in and registers the incoming-call receiver. The
 * background thread warms up the chat, video, conversation and JS protocol singletons, marks
 * interrupted downloads as paused, and removes leftover temp files together with their video
 * database records. The initialized and secondaryInitialized flags are only stored and returned
 * here; nothing in this class sets them.
 */
package com.elnoren.mobile.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.PermissionChecker;

import com.elnoren.mobile.chat.manager.ActiveChatTracker;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.webapp.JsProtocolRegistry;
import com.elnoren.util.AppConfig;
import com.elnoren.video.core.VideoBroadcastActions;
import com.elnoren.video.database.DownloadDataDao;
import com.hyphenate.EMCallBack;

import java.io.File;

/**
 * Application初始化类
 */

public class AppInitializer {
    private static AppInitializer instance;
    private boolean initialized;    // 是否已经进行了主要组件的初始化
    private boolean secondaryInitialized;   // 是否需要进行次要初始化
    private DownloadDataDao videoDatabase;
    private AppInitializer() {
    }

    /**
     * Uses double-checked locking, so only the first calls take the class lock while instance is
     * still null.
     */
    public static AppInitializer getInstance() {
        if (instance == null) {
            synchronized (AppInitializer.class) {
                if (instance == null) {
                    instance = new AppInitializer();
                }
            }
        }

        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isSecondaryInitialized() {
        return secondaryInitialized;
    }

    public void setSecondaryInitialized(boolean secondaryInitialized) {
        this.secondaryInitialized = secondaryInitialized;
    }

    /**
     * The background thread is only started here, so its steps may still be running while the chat
     * login and receiver registration below execute. Each call starts a new thread.
     */
    public void init(Application application) {
        // 一些可延时加载的
        initAsync(application);

        // Passes no callback, so the login result is not observed here.
        ChatManager.getInstance(application).loginChat((EMCallBack) null, true);
        // Incoming voice calls open the call screen (the receiver ignores them while no IM user is logged in).
        com.elnoren.mobile.chat.manager.CallManager2.getInstance().registerCallReceiver(application);
    }

    private void initAsync(final Application application){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ChatManager.getInstance(application);
                VideoBroadcastActions.init(application);
                ConversationManager.getInstance(application);
                ActiveChatTracker.getInstance().markActive();

                // 暂停未完成的下载任务
                pauseUnfinishedDownloads(application);

                JsProtocolRegistry.getInstance(application);

                // 删除旧的临时文件
                deleteTempFile();
                clearTempFiles(application);
            }
        });
        thread.start();
    }

    /**
     * Only DOWNLOADING and INITIALIZE tasks change. Each is set to PAUSE and written back through
     * updateTask so the stored state matches; tasks in any other state are left alone.
     */
    private void pauseUnfinishedDownloads(Context context) {
        DownloadManager2 manager = DownloadManager2.getInstance(context);
        for (DownloadTask task : manager.getAllTasks()) {
            if (task.getDownloadState() == DownloadState.DOWNLOADING
                    || task.getDownloadState() == DownloadState.INITIALIZE) {
                task.setDownloadState(DownloadState.PAUSE);
                manager.updateTask(task);
            }
        }
    }


    /**
     * 删除临时文件
     */
    private void deleteTempFile() {
        // Removes this single fixed file if it exists; the result of delete is ignored.
        File tempFile = new File(Environment.getExternalStorageDirectory() + "/.temp/a1b2c3d4e5f6g7h8j9k0x");
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }
    /**
     * Does nothing unless external-storage write permission has been granted. Otherwise, for each
     * regular file in the temp folder under the video directory, it removes the video database
     * record named after the file and then the file itself.
     */
    private void clearTempFiles(Application application) {
        if (PermissionChecker.checkSelfPermission(application, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
            videoDatabase = DownloadDataDao.getInstance(application);
            File SDPATH = new File(AppConfig.videoDir.getAbsolutePath() + "/temp");
            if (SDPATH.exists() && SDPATH.isDirectory()) {
                File[] tempFiles = SDPATH.listFiles();
                if (tempFiles.length > 0) {
                    for (File tempFile : tempFiles) {
                        // Subdirectories are skipped and not searched.
                        if (tempFile.isFile() == false)
                            continue;
                        if (tempFile.exists()) {
                            String tempName = tempFile.getName();
                            // The file name minus its extension is used as the video id; a name
                            // without a dot is used whole.
                            int dotIndex = tempName.lastIndexOf(".");
                            // For example, "clip.part.tmp" gives the id "clip.part", and "clip"
                            // stays "clip".
                            String videoName = dotIndex >= 0 ? tempName.substring(0, dotIndex) : tempName;
                        //清数据库视频id
                            videoDatabase.deleteVideo(videoName);
                            tempFile.delete();
                        }
                    }
                }
            }
        }
    }
}
