package com.selnevio.recorderUtils;

import java.io.File;

/**
 * Where the voice recorder keeps its files, under the app's files folder in "voicenote": segments
 * (encoded pieces of one recording), pcm and wav (raw and converted audio) and record (merged
 * results). No Context reaches these callers, so the folder is found from the app's temp folder
 * (java.io.tmpdir is the app's cache folder on Android; "files" sits next to it).
 */
public class PathUtils {
    private static final String ROOT = "voicenote";

    private PathUtils() {
    }

    private static File root() {
        File cache = new File(System.getProperty("java.io.tmpdir", "."));
        File parent = cache.getParentFile();
        return new File(parent != null ? new File(parent, "files") : cache, ROOT);
    }

    private static String path(String folder, String fileName) {
        File dir = new File(root(), folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    public static String getSegmentPath(String name, String extension) {
        return path("segments", name + extension);
    }

    public static String getPcmPath(String name) {
        return path("pcm", name + ".pcm");
    }

    public static String getWavPath(String name) {
        return path("wav", name + ".wav");
    }

    public static String getFilePath(String name, String extension) {
        return path("record", name + extension);
    }
}
