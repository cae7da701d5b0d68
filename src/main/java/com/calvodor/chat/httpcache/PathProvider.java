package com.calvodor.chat.httpcache;

import android.content.Context;

import com.calvodor.sdkbase.RKCloud;

import java.io.File;

/**
 * Where the chat SDK keeps its files: a folder under the app's files, named rkcloud_chat; the root path ends with
 * a separator, so callers append "videos/..." and the like.
 */
public final class PathProvider {
    private static PathProvider instance;

    private PathProvider() {
    }

    public static synchronized PathProvider getInstance() {
        if (instance == null) {
            instance = new PathProvider();
        }
        return instance;
    }

    public String getRootPath() {
        Context context = RKCloud.getContext();
        File root = new File(context.getFilesDir(), "rkcloud_chat");
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getAbsolutePath() + File.separator;
    }
}
