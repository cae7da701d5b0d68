/*
 * Route path constants for the reader module, all under "/modulereader/". INIT_PATH equals the
 * path AppRouterInit navigates to, and PDZ_ACTIVITY_PATH is "/modulereader/activity/pdz".
 */
package com.elnoren.router.reader;

public class ReaderRoutes {
    private static final String PATH_PREFIX = "/modulereader/";
    public static final String PDZ_ACTIVITY_PATH = PATH_PREFIX + "activity/" + "pdz";
    public static final String EPUB_ACTIVITY_PATH = PATH_PREFIX + "activity/" + "epub";
    public static final String INIT_PATH = PATH_PREFIX + "init";
    public static final String READER_SERVICE_PATH = PATH_PREFIX + "readerservice";
}
