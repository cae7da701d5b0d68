package com.gartetor.cache;

import android.os.Environment;

import java.io.File;

/**
 * The app's cache folder on external storage and its named sub folders.
 */
public class AppCacheDir {

    private static final String ROOT_NAME = "elnoren";
    private static AppCacheDir instance;

    private final File root;

    private AppCacheDir(File root) {
        this.root = root;
    }

    public static synchronized AppCacheDir getInstance() {
        if (instance == null) {
            instance = new AppCacheDir(new File(new File(Environment.getExternalStorageDirectory(), ROOT_NAME), "cache"));
        }
        return instance;
    }

    public File getRoot() {
        return root;
    }

    /** The sub folder of that name; it is not made. */
    public File getFile(String name) {
        return new File(root, name);
    }

    /** The sub folder of that name, made when missing. */
    public File getDir(String name) {
        File dir = getFile(name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getSubDir(String name) {
        return getDir(name);
    }

    public File getCacheDir(String name) {
        return getDir(name);
    }
}
