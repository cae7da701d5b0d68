package com.elnoren.mobile.util;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extracts zip archives, encrypted ones with their password.
 */
public class ZipUtils {

    /**
     * Extracts the archive into destPath and returns the files and folders it held at the top
     * level. The password is used only when the archive is encrypted.
     */
    public static File[] unzip(File zip, String destPath, String password) throws ZipException {
        ZipFile zipFile = new ZipFile(zip);
        if (!zipFile.isValidZipFile()) {
            throw new ZipException("invalid zip file: " + zip);
        }
        File destDir = new File(destPath);
        if (!destDir.isDirectory()) {
            destDir.mkdirs();
        }
        if (zipFile.isEncrypted() && password != null) {
            zipFile.setPassword(password.toCharArray());
        }
        zipFile.extractAll(destPath);
        List<File> extracted = new ArrayList<File>();
        for (Object header : zipFile.getFileHeaders()) {
            String name = ((net.lingala.zip4j.model.FileHeader) header).getFileName();
            int slash = name.indexOf('/');
            File top = new File(destDir, slash < 0 ? name : name.substring(0, slash));
            if (!extracted.contains(top)) {
                extracted.add(top);
            }
        }
        return extracted.toArray(new File[extracted.size()]);
    }
}
