package com.gartetor.common;

import android.content.Context;

/**
 * The file path of a picked image; see ImagePathUtils.
 */
public class ImageFileUtils {

    private ImageFileUtils() {
    }

    public static String getFilePath(Context context, String path) {
        return ImagePathUtils.getRealPath(context, path);
    }
}
