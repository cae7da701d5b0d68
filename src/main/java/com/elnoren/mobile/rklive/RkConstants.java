/*
 * Holds the shared log tag and two storage directory paths that are built from app configuration
 * when the class loads.
 */
package com.elnoren.mobile.rklive;

import android.os.Environment;

import com.elnoren.util.AppConfig;

public class RkConstants {

    public static final String TAG = "rk";
    public static final String DOWNLOAD_DIR = Environment.getDataDirectory() + "/data/" + AppConfig.PACKAGE_NAME + "/files/rkdownload";//下载文件保存地址
    public static final String FILE_DIR = AppConfig.ROOT_PATH + "/rk_file";
}
