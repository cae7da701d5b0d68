/*
 * File filter for a browser that keeps every directory and any non-empty file whose path ends in
 * .mp4, .3gp or .flv, matched case-insensitively.
 */
package com.elnoren.mobile.note;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileFilter;

public class VideoFileFilter implements FileFilter {

    private long maxFileSize = 50 * 1024 * 1024;

    @Override
    public boolean accept(File file) {
        if (file.isFile()) {
            // Zero-length files are rejected. File.length also returns 0 for a file that does not
            // exist, so those fail here too.
            if (isVideoFile(file) && file.length() > 0) {
                return true;
            }

        } else if (file.isDirectory()) {
            return true;
        }
        return false;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isVideoFile(File file) {
        return file.getAbsolutePath().toLowerCase().endsWith(".mp4") ||
                file.getAbsolutePath().toLowerCase().endsWith(".3gp") ||
                file.getAbsolutePath().toLowerCase().endsWith(".flv");

    }

}
