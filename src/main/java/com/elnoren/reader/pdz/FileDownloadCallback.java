/*
 * Saves an OkHttp response body to a file in a given folder and reports progress, completion or
 * failure through three abstract methods. OkHttp calls onFailure and onResponse on its own worker
 * thread, so the body is written there. Each result is posted to a Handler on the main looper, so
 * the subclass methods run on the UI thread. Network failures, non-2xx statuses and write errors
 * all end in onError.
 */
package com.elnoren.reader.pdz;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class FileDownloadCallback implements Callback {

    private String dirPath;
    private String fileName;
    private Handler mainHandler;

    public FileDownloadCallback(String dirPath, String fileName) {
        this.dirPath = dirPath;
        this.fileName = fileName;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        if (response.isSuccessful()) {
            saveResponse(response);
        } else {
            // The body is closed at once because only the code and message are used; the error
            // text has the form "code::message", for example "404::Not Found".
            final int code = response.code();
            response.body().close();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onError(new Exception(code + "::" + response.message()));
                }
            });
        }
    }

    private void saveResponse(final Response response) {
        byte[] buffer = new byte[2048];
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            final File file = new File(dir, fileName);
            // Any existing file with that name is removed before writing starts.
            if (file.exists()) {
                file.delete();
            }
            // contentLength is -1 when the size is unknown, in which case no percentage is
            // reported.
            long total = response.body().contentLength();
            long current = 0;
            is = response.body().byteStream();
            fos = new FileOutputStream(file);
            int len;
            while ((len = is.read(buffer)) != -1) {
                current += len;
                fos.write(buffer, 0, len);
                // Values are copied into finals for the runnable, and a progress event is posted
                // for every chunk of up to 2048 bytes. For example, total 10000 and current 4096
                // report (int) 40.96 = 40.
                final long progress = current;
                final long contentLength = total;
                if (contentLength > 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onProgress((int) (progress * 1.0f / contentLength * 100));
                        }
                    });
                }
            }
            fos.flush();
            // onDownloaded is posted only after the whole stream has been read and flushed; any
            // exception posts onError instead.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDownloaded(file);
                }
            });
        } catch (final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onError(e);
                }
            });
        } finally {
            // The body, input stream and file stream are closed on every path; a failure while
            // closing is only printed, not reported.
            try {
                response.body().close();
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public abstract void onProgress(int progress);

    public abstract void onDownloaded(File file);

    public abstract void onError(Exception e);
}
