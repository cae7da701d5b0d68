package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.elnoren.mobile.util.ImageUploader;

import java.util.concurrent.Executor;

/**
 * Uploads a video's cover frame for {@link VideoUploadManager2#uploadBitmap}, on the cover executor; the callback
 * hears the cover's url or the failure. The last percent reported (through {@link AnClosure3x1}) is kept.
 */
class AnClosure3 {
    private final Context context;
    private final Bitmap bitmap;
    private final ImageUploader.ImageUploadCallback callback;
    /** Bytes of the cover, to turn bytes written into a percent. */
    final long totalLength;
    private volatile int percent;

    AnClosure3(Context context, Bitmap bitmap, ImageUploader.ImageUploadCallback callback) {
        this.context = context.getApplicationContext();
        this.bitmap = bitmap;
        this.callback = callback;
        this.totalLength = bitmap.getByteCount();
    }

    void publishProgress(Integer[] values) {
        if (values != null && values.length > 0 && values[0] != null) {
            percent = values[0];
        }
    }

    int getPercent() {
        return percent;
    }

    void executeOnExecutor(Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ImageUploader.uploadBitmap(context, bitmap, callback);
            }
        });
    }
}
