package com.gartetor.common;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * Resolves a stored local path to where the file really is (links such as /sdcard followed, "."
 * and ".." removed), so a path saved under an older name can be updated.
 */
public class PathResolver {

    private PathResolver() {
    }

    /**
     * The canonical path, or the path unchanged when it is empty or cannot be resolved.
     */
    public static String resolve(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return path;
        }
    }
}
