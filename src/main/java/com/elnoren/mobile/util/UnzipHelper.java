package com.elnoren.mobile.util;

import java.io.File;

/**
 * Extracts a zip archive in the background, as {@link ZipExtractor}, reporting to an
 * {@link UnzipListener}.
 */
public class UnzipHelper {

    public interface UnzipListener extends ZipExtractor.Callback {
    }

    private final ZipExtractor extractor = new ZipExtractor();

    public void setListener(UnzipListener listener) {
        extractor.setCallback(listener);
    }

    public void extract(File zip, String destDir, String password, boolean deleteZip) {
        extractor.extract(zip, destDir, password, deleteZip);
    }
}
