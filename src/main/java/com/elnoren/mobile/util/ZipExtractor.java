package com.elnoren.mobile.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Extracts a zip archive on a background thread and reports start, end or failure on the main
 * thread, to a {@link Callback} or an {@link ExtractListener}.
 */
public class ZipExtractor {

    public interface Callback {
        void onStart();

        void onProgress(int progress);

        void onFinish(File[] extractedFiles);

        void onError();
    }

    public interface ExtractListener {
        void onStart();

        void onProgress(int progress);

        void onSuccess(File[] files);

        void onFailure();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private ExtractListener listener;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setListener(ExtractListener listener) {
        this.listener = listener;
    }

    /** Extracts zip into destDir; with deleteZip the archive is deleted after a successful extraction. */
    public void extract(final File zip, final String destDir, final String password, final boolean deleteZip) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] files = null;
                try {
                    files = ZipUtils.unzip(zip, destDir, password);
                    if (deleteZip) {
                        zip.delete();
                    }
                } catch (Exception e) {
                    files = null;
                }
                final File[] result = files;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            if (callback != null) {
                                callback.onProgress(100);
                                callback.onFinish(result);
                            }
                            if (listener != null) {
                                listener.onProgress(100);
                                listener.onSuccess(result);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError();
                            }
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
