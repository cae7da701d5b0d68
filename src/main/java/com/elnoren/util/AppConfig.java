package com.elnoren.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * App-wide configuration: the app's home folder on external storage and the names derived from it,
 * the content provider authority, broadcast actions, and the HTTP client settings.
 * The many path names are aliases of the same folders, kept for the callers that use each one.
 */
public class AppConfig {

    public static final String PACKAGE_NAME = "com.elnoren.mobile";
    public static String packageName = PACKAGE_NAME;
    public static final String APP_ID = PACKAGE_NAME;

    /** Name of the app's folder at the root of a storage card. */
    public static final String APP_FOLDER = "elnoren";

    /** The app's home folder on primary external storage. */
    public static File homeFolder = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);

    public static final File DOWNLOAD_DIR = homeFolder;
    public static final File sdRootDir = homeFolder;
    public static final File dataDir = homeFolder;
    public static final File STORAGE_DIR = homeFolder;
    public static final File videoDir = new File(homeFolder, "video");
    public static final File DOWNLOAD_TEMP_DIR = new File(homeFolder, "downloading");

    public static final String ROOT_PATH = homeFolder.getAbsolutePath();
    public static final String ROOT_DIR = ROOT_PATH;
    public static final String rootDir = ROOT_PATH;
    public static final String rootPath = ROOT_PATH;
    public static final String BASE_DIR = ROOT_PATH;
    public static final String BASE_PATH = ROOT_PATH;
    public static final String baseDir = ROOT_PATH;
    public static final String storageDir = ROOT_PATH;
    public static final String APP_DIR = ROOT_PATH;

    public static final String CHARSET = "UTF-8";
    public static final String ENCODING = "UTF-8";

    /** Whether every account shares one reader database. */
    public static boolean oneUserDb = false;

    /** Authority of the book, shelf, classify and recent providers. */
    public static final String AUTHORITY = PACKAGE_NAME + ".dao";
    public static final Uri CLASSIFYS_BY_TYPE_URI = Uri.parse("content://" + AUTHORITY + "/classifys");

    public static final String ACTION_PREFIX = PACKAGE_NAME + ".";
    public static final String ACTION_BOOKSHELF = ACTION_PREFIX + "bookshelf";
    public static final String BOOKSHELF_ACTION = ACTION_BOOKSHELF;
    public static final String ACTION_READER = ACTION_PREFIX + "reader";
    public static final String ACTION_BOOK_INFO = ACTION_PREFIX + "bookinfo";
    public static final String ACTION_DOWNLOAD_ACTIVITY = ACTION_PREFIX + "download.activity";
    public static final String ACTION_DOWNLOAD_SERVICE = ACTION_PREFIX + "download.service";
    public static final String httpServiceAction = ACTION_PREFIX + "http.service";

    public static String userAgent = "Mozilla/5.0 (Linux; Android) " + PACKAGE_NAME;
    /** Basic-auth credentials for the shared HTTP client; none unless set at run time. */
    public static String username;
    public static String password;
}
