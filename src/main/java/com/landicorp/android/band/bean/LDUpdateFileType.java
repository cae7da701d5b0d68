/*
 * Selects whether an update targets the boot file or the script file.
 */
package com.landicorp.android.band.bean;

public enum LDUpdateFileType {
	/**
	 * 升级boot文件
	 */
	BOOT,
	/**
	 * 升级脚本文件
	 */
	SCRIPT
}
