/*
 * Reads files or streams fully into byte arrays and extracts file names from paths. readFile2Bytes
 * opens the file and hands the stream to readInputStream2Bytes, and both return null instead of
 * throwing on the failures they catch. The name helpers go through File.getName, so only the last
 * path segment is considered.
 */
package com.landicorp.android.band.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class LDFileUtils {
    /**
     * Returns null if the file does not exist. The stream opened here is closed before returning.
     */
    public static byte[] readFile2Bytes(final String fileName) {
        FileInputStream fis = null;
        byte[] targetBytes = null;
        try {
            fis = new FileInputStream(fileName);
            targetBytes = readInputStream2Bytes(fis);
        } catch (FileNotFoundException e) {
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return targetBytes;
    }

    /**
     * Reads 1024-byte chunks until read returns -1 and joins them. The stream is left open for the
     * caller to close. Any exception, including one from a null stream, discards what was read and
     * returns null.
     */
    public static byte[] readInputStream2Bytes(final InputStream mInputStream) {
        byte[] targetBytes = null;

        try {
            ByteArrayOutputStream mBAOS = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            int length = 0;
            while ((length = mInputStream.read(temp)) != -1) {
                mBAOS.write(temp, 0, length);
            }
            targetBytes = mBAOS.toByteArray();
        } catch (Exception e) {

        }

        return targetBytes;
    }

    public static String getFileNameWithNOExt(String filePath) {
        File mFile = new File(filePath);
        String mName = mFile.getName();
        int dotIndex = mName.lastIndexOf(".");
        // 没有扩展名时直接返回文件名
        if (dotIndex < 0) {
            return mName;
        }
        // Cuts from the last dot onward: "a.tar.gz" gives "a.tar", and ".profile" gives an empty
        // string because its dot is at index 0.
        String mTemp = mName.substring(dotIndex);

        return mName.substring(0, mName.length() - mTemp.length());
    }

    public static String getFileNameWithExt(String filePath) {
        File mFile = new File(filePath);

        return mFile.getName();
    }
}
