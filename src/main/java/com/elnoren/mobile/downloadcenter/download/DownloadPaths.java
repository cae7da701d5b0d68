package com.elnoren.mobile.downloadcenter.download;

import com.elnoren.util.AppConfig;

import java.io.File;

/**
 * Folders of the download centre. Each ends with a separator, so callers append a name.
 * Zips land in DOWNLOAD_DIR (the same folder as the subscription temp folder); a special topic is
 * unpacked under SPECIAL_DIR/&lt;id&gt;, a chapter under CHAPTER_DIR/&lt;id&gt;.
 */
public final class DownloadPaths {

    public static final String ROOT_PATH = AppConfig.ROOT_PATH + File.separator + "subscript" + File.separator;

    public static final String BASE_DIR = ROOT_PATH;

    public static final String basePath = ROOT_PATH;

    public static final String DOWNLOAD_DIR = ROOT_PATH + "temp" + File.separator;

    public static final String downloadRoot = DOWNLOAD_DIR;

    public static final String SPECIAL_DIR = ROOT_PATH + "special" + File.separator;

    public static final String SPECIAL_PATH = DOWNLOAD_DIR;

    public static final String COURSE_DIR = SPECIAL_DIR;

    public static final String CHAPTER_DIR = ROOT_PATH + "chapter" + File.separator;

    public static final String TOPIC_DIR = ROOT_PATH + "topic" + File.separator;

    public static final String offlinePath = ROOT_PATH + "offline" + File.separator;

    public static final String offlineRoot = offlinePath;

    private DownloadPaths() {
    }
}
