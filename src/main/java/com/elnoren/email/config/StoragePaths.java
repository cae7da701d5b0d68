/*
 * Builds image and cache directory paths from the external storage root plus rootDirName, each
 * ending in a slash so a file name can be appended directly.
 */
package com.elnoren.email.config;

import android.os.Environment;

/**
 * 存储相关参数
 */
public class StoragePaths {
	public boolean enableOne = false;
	public boolean enableTwo = false;
	
	public static String rootDirName = "elnoren";

	private String sysConfigName = "SysConfig";

	// SD卡上的图片目录
	public static  String getImageDir() {
		return Environment.getExternalStorageDirectory() + "/"
				+  rootDirName + "/image/";
	}
	// SD卡上的缓存目录
	public static String getCacheDir() {
		return Environment.getExternalStorageDirectory() + "/"
				+ rootDirName + "/cache/";
	}

}
