/*
 * Directories under the external storage root, action strings, key names and fixed message texts
 * shared across the app.
 */
package com.elnoren.fanya.common;

import android.os.Environment;

import com.gartetor.util.NetworkUtils;

import java.io.File;

public class FanyaConstants {

    public final static String APP_NAME = "fanya";

    /**
     * appdir
     */
    public final static File FANYA_DIR = new File(Environment.getExternalStorageDirectory(),
            "elnoren/fanya");

    /**
     * 移动平台数据目录
     */
    public final static File ELNOREN_DIR = new File(Environment.getExternalStorageDirectory(),
            "elnoren/chaoxingmobile");

    /**
     * These File paths are built once when the class loads; nothing here creates the directories
     * on disk.
     */
    public final static File FILES_DIR = new File(FANYA_DIR, "files");

    /**
     * Subtitles sit under the mobile-platform directory, not under FANYA_DIR like FILES_DIR.
     */
    public final static File SUBTITLES_DIR = new File(ELNOREN_DIR, "subtitles");

    public final static String ACTION_SAVE_NOTE_SUCCESS = "com.mooc.savenotesuccess";

    /**
     * Key names used to store or pass the video progress URL and time.
     */
    public static final String KEY_SAVE_VIDEO_PROGRESS_URL = "saveVideoProgressUrl";
    public static final String KEY_SAVE_VIDEO_PROGRESS_TIME = "saveVideoProgressTime";

    /**
     * Alias of NetworkUtils.DEFAULT_TEXT so both names always hold the same value.
     */
    public final static String DEFAULT_TEXT = NetworkUtils.DEFAULT_TEXT;

    public final static String MSG_SUBMIT_SUCCESS = "提交成功";
    public final static String MSG_SUBMIT_FAILED = "提交失败";
    public final static String MSG_APP_CRASH = "程序异常闪退";

    public static final String ACTION_CLOSE_VIDEO = "com.elnoren.fanya.aphone.bcr.close.video";

}
