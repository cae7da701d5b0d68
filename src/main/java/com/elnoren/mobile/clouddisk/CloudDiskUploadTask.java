package com.elnoren.mobile.clouddisk;

import android.content.Context;

import java.io.File;

/**
 * Uploads one local file into a folder of the user's cloud disk, named by its path ("\Upload-Files" is the
 * upload folder, where the server puts what {@code upload/uploadfile} receives): a {@link CloudUploadTask}
 * with the folder it is meant for. Callers listen through {@link TaskCallback} or {@link UploadListener}.
 */
public class CloudDiskUploadTask extends CloudUploadTask {

    private final String folderPath;

    public CloudDiskUploadTask(File file, String folderPath, Context context) {
        super(file, context);
        this.folderPath = folderPath;
    }

    public String getFolderPath() {
        return folderPath;
    }

    /** Start, progress (bytes sent, total) and the result. */
    public interface TaskCallback extends CloudUploadTask.UploadCallback {
    }

    /** Start, progress (bytes sent, total) and completion with the result. */
    public interface UploadListener extends CloudUploadTask.UploadCallback {
    }
}
