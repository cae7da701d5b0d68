/*
 * Extracts password-protected zip archives on a shared background pool and reports start, success
 * or error on the thread that created the extractor. Each job is named by a key. The static
 * runningKeys set, shared by every instance, drops a second request for a key already in progress
 * and lets isRunning report it. On a ZipException the stack trace goes to a daily log file, and
 * the extraction folder next to the archive is deleted.
 */
package com.elnoren.mobile.rklive;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.util.TextFileUtils;
import com.elnoren.mobile.util.ZipUtils;
import com.gartetor.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lingala.zip4j.exception.ZipException;

class ZipExtractor {

    interface ExtractCallback {
        public void onStart();

        public void onSuccess(String key);

        public void onError(String key);
    }

    /**
     * Static, so jobs and their keys are shared across all ZipExtractor instances.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Set<String> runningKeys = new CopyOnWriteArraySet<>();

    private final Handler mainHandler;

    public ZipExtractor() {
        // The no-argument Handler binds to the creating thread's Looper, so construct this on the
        // main thread for the callbacks to arrive there.
        mainHandler = new Handler();
    }

    void extractAsync(final File file, final String destPath, final String password, final String key, final ExtractCallback callback) {
        // A duplicate key returns without starting work or calling any callback.
        if (runningKeys.contains(key)) return;

        runningKeys.add(key);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }
                });
                // Declared outside the try so the error branch can delete this folder.
                String unzipPath = "";
                try {
                    // For example, /x/lesson.zip becomes /x/lesson, the folder removed on failure.
                    unzipPath = stripExtension(file.getPath());
                    // Extraction runs only with a non-empty password, and the archive is deleted
                    // only when unzip returns a result. Whenever this block finishes without
                    // throwing, onSuccess is posted, including when nothing was extracted.
                    if (!TextUtils.isEmpty(password)
                            && ZipUtils.unzip(file, destPath, password) != null) {
                        file.delete();
                    }
                    // The key is released before the callback is posted, so isRunning already
                    // reports false when onSuccess runs.
                    runningKeys.remove(key);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(key);
                            }
                        }
                    });
                } catch (ZipException e) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        String date = format.format(new Date());
                        // One log file per day under RkConstants.FILE_DIR, named rk- plus the
                        // yyyy-MM-dd date. Logging failures are caught so that cleanup and onError
                        // still happen.
                        File logFile = new File(RkConstants.FILE_DIR + "/rk-" + date + ".log");
                        TextFileUtils.write(logFile, Log.getStackTraceString(e) + "\n\n\n");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    FileUtils.delete(new File(unzipPath));
                    runningKeys.remove(key);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(key);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Cuts at the last dot in the whole path. Null comes back null, and a path without a dot is
     * returned unchanged.
     */
    private String stripExtension(String str) {
        if (str == null) return null;
        if (str.length() > 0) {
            int pos = str.lastIndexOf('.');
            if (pos > -1 && pos < str.length()) {
                str = str.substring(0, pos);
            }
        }
        return str;
    }

    /**
     * Reads the shared static set, so it sees jobs started by any instance.
     */
    static boolean isRunning(String key) {
        return runningKeys.contains(key);
    }
}
