package com.elnoren.videoplayer.util;

import android.content.Context;

import java.io.File;

/**
 * The folder downloaded videos are saved in: "video" in the app's external files folder, or in its
 * internal files folder when no external storage is mounted. Created when missing.
 */
public class VideoFileUtil {

    private VideoFileUtil() {
    }

    public static String getSaveDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "video");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
