/*
 * Request body that streams a file in fixed-size chunks and, after each chunk is written, reports
 * the running byte count to a listener on the Android main thread.
 */
package com.elnoren.mobile.clouddisk.upload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * 进度可监听的请求实体
 */
public class ProgressRequestBody extends RequestBody {

    private static final int BUFFER_SIZE = 2048;

    /**
     * Bound to the main looper at construction, so progress callbacks run there whatever thread
     * writes the body.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File file;
    private final RequestBody fileBody;
    private final ProgressListener listener;

    public ProgressRequestBody(File file, ProgressListener listener) {
        super();
        this.file = file;
        // Kept only to supply the octet-stream content type; writeTo writes the bytes itself.
        this.fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        this.listener = listener;
    }

    public MediaType contentType() {
        return this.fileBody.contentType();
    }

    public long contentLength() throws IOException {
        return this.file.length();
    }

    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = this.file.length();
        long uploaded = 0L;

        byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream in = new FileInputStream(this.file);

        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);

                // Copied into an effectively final local so the posted Runnable sees this chunk's
                // count and not a later one.
                long finalUploaded = uploaded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // done is true only when the count equals the length read at the start; a
                        // 5000-byte file read in full 2048-byte chunks posts 2048, 4096, then 5000
                        // with done set to true.
                        listener.onProgress(finalUploaded, fileLength, finalUploaded == fileLength);
                    }
                });
            }
        } finally {
            in.close();
        }

    }
}
