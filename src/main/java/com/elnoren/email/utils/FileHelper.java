package com.elnoren.email.utils;

import android.text.TextUtils;

import java.io.File;

public class FileHelper {

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
