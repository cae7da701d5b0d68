package com.elnoren.mobile.clouddisk.ui;

import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;

import java.io.File;

/**
 * The device's files of one kind ("documentType": "music" or "document"), ticked and uploaded into the
 * cloud folder the caller names, like {@link FileManagerActivity}; without a kind it offers every file.
 */
public class CategoryDocumentsListActivity extends FileManagerActivity {

    public static final String EXTRA_DOCUMENT_TYPE = "documentType";

    @Override
    protected boolean accepts(File file) {
        String type = getIntent().getStringExtra(EXTRA_DOCUMENT_TYPE);
        if ("music".equals(type)) {
            return CloudDiskFileUtils.isAudio(file);
        }
        if ("document".equals(type)) {
            return CloudDiskFileUtils.isReadableDocument(file);
        }
        return true;
    }
}
