package com.elnoren.video.common;

import android.content.Context;

import java.io.File;

/**
 * Broadcast actions of the video module (open a series, a video, an audio album) and the folder
 * where course videos are cached as "objectid.mp4". init sets the folder at start-up.
 */
public class VideoBroadcastActions {
    public static final String ACTION_VIDEO_SERIES = "com.elnoren.video.action.VIDEO_SERIES";
    public static final String ACTION_VIDEO = "com.elnoren.video.action.VIDEO";
    public static final String ACTION_AUDIO = "com.elnoren.video.action.AUDIO";

    public static String VIDEO_CACHE_PATH = "";
    public static String videoCacheDir = "";

    protected VideoBroadcastActions() {
    }

    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "videocache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        VIDEO_CACHE_PATH = dir.getAbsolutePath();
        videoCacheDir = VIDEO_CACHE_PATH;
    }
}
