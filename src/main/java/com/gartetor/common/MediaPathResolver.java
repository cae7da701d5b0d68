package com.gartetor.common;

import android.content.Context;

/**
 * The file path of a picked media item; see ImagePathUtils.
 */
public class MediaPathResolver {

    private MediaPathResolver() {
    }

    public static String resolvePath(Context context, String path) {
        return ImagePathUtils.getRealPath(context, path);
    }
}
