/*
 * Downloads a URL to a local file on a background thread and reports a Boolean result to an
 * optional TaskCallback. doInBackground passes the URL and target path to downloadFile, which
 * returns false for null or empty values. Otherwise downloadWithRetry makes up to three attempts
 * into a ".temp" sibling file and renames it onto the target on the first success. onPostExecute
 * hands the result to finishDownload, which notifies the listener and then clears it.
 */
package com.elnoren.mobile;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils;

import java.io.File;

/**
 * 文件下载异步任务，自动重试三次下载
 */

public class FileDownloadTask extends MyAsyncTask {
    private TaskCallback listener;

    @Override
    protected void onPostExecute(Object result) {
        finishDownload((Boolean) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be the URL and params[1] the target path; fewer than two entries throw
        // ArrayIndexOutOfBoundsException.
        return downloadFile((String) params[0], (String) params[1]);
    }

    protected Boolean downloadFile(String... params) {
        Boolean isSuccess = false;
        String url = params[0];
        String targetFilePath = params[1];
        if (url == null || targetFilePath == null)
            return isSuccess;
        if (!url.equals("") && !targetFilePath.equals("")) {
            if (downloadWithRetry(url, targetFilePath)) {
                return true;
            }
            return isSuccess;
        }
        return isSuccess;
    }

    private final int retryCount = 3;

    private boolean downloadWithRetry(String url, String targetFilePath) {
        File tempFile = new File(targetFilePath + ".temp");
        File targetFile = new File(targetFilePath);
        // The old target is removed first, so after a failed download nothing remains at the
        // target path.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        try {
            boolean result = false;
            for (int i = 0; i < retryCount; i++) {
                long fileLength = NetworkUtils.downloadToFile(url, tempFile);
                // A positive length, or the value -3, counts as a success; any other value starts
                // the next attempt until retryCount attempts are used.
                result = (fileLength > 0 || fileLength == -3);
                if (result) {
                    // If the rename fails, the temp file is removed and false is returned.
                    if (tempFile.renameTo(targetFile)) {
                        return true;
                    }
                    tempFile.delete();
                    return false;
                }
            }
            // Reached only when every attempt failed; the partial temp file is removed.
            tempFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void finishDownload(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        if (listener != null) {
            listener.onPostExecute(isSuccess);
        }
        // Clearing the listener means a later finishDownload call reports to no one.
        listener = null;
    }

    @Override
    public TaskCallback getListener() {
        return listener;
    }

    @Override
    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }
}
