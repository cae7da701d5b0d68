/*
 * Runs one font download on an AsyncTask: the background step opens the address, streams the body
 * into the target file in 16 KB chunks while publishing whole-percent progress, and maps the
 * outcome to a result code. On the main thread that code picks one callback: done, paused or
 * failed. A stop requested through setCancelled or AsyncTask cancellation ends the copy loop early
 * and removes the partial file.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.reader.ReaderCacheDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a reader font: params are its address, its object id and its file suffix; the file
 * goes to the EPUB font folder as objectId.suffix. setCancelled(true) stops it as paused and
 * removes the partial file.
 */
public class DownloadTask2 extends AsyncTask<String, Integer, Integer> {

    /**
     * Result codes passed from doInBackground to onPostExecute, which turns each into its
     * callback.
     */
    private static final int RESULT_DONE = 0;
    private static final int RESULT_FAILED = 1;
    private static final int RESULT_PAUSED = 2;

    private final Context context;
    private final DownloadCallback2 callback;
    /**
     * Volatile because setCancelled runs on the caller's thread while the copy loop reads it on
     * the background thread.
     */
    private volatile boolean cancelled;

    public DownloadTask2(Context context, DownloadCallback2 callback) {
        // The application context is kept so the task does not hold on to the caller's context.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // params[1] and params[2] form the name: an id "f12" with suffix "ttf" is saved as
        // f12.ttf.
        File target = new File(ReaderCacheDirs.getEpubFontDir(context), params[1] + "." + params[2]);
        HttpURLConnection connection = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 fails before the target file is opened, so no file is left
            // behind.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return RESULT_FAILED;
            }
            // The length is -1 when the server does not send it; then no progress is published.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[16 * 1024];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Checked before writing, so the chunk read after a stop request is dropped.
                    if (cancelled || isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Example: 5,000 of 20,000 bytes gives 25; publishing only on a change
                        // keeps progress to at most 101 calls.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            publishProgress(percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled || isCancelled()) {
                target.delete();
                return RESULT_PAUSED;
            }
            return RESULT_DONE;
        } catch (Exception e) {
            // Any exception, including a failed read or write, deletes the partial file so no
            // broken font remains.
            target.delete();
            return RESULT_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Not reached after AsyncTask.cancel; the framework then calls onCancelled instead.
        if (result == RESULT_DONE) {
            callback.onDone();
        } else if (result == RESULT_PAUSED) {
            callback.onPaused();
        } else {
            callback.onFailed();
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled();
    }
}
