/*
 * Runs one upload on a shared thread pool. The constructor resolves and checks the target address,
 * and execute hands upload to the pool. upload checks the local file, announces the start, fetches
 * a user token and then posts a multipart form whose file body reports bytes written. On success
 * it records the file as completed. Every listener event is posted to the main thread through
 * mainHandler, and cancel reaches the worker through the volatile cancelled flag and the stored
 * call.
 */
package com.elnoren.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.download.DownloadListener2;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.mobile.clouddisk.upload.ProgressListener;
import com.elnoren.mobile.clouddisk.upload.ProgressRequestBody;
import com.elnoren.study.account.AccountManager;
import com.elnoren.upload.db.UploadDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.upload.entity.UploadNotifier;
import com.gartetor.common.GsonProvider;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One upload of {@link UploadManager}'s queue: sends the file of an {@link UploadFileInfo} (its upid is the
 * task id) to the cloud disk ("upload/uploadfile" with puid and the user's token, or to the address given)
 * and reports start, bytes sent, completion, failure or cancel through its {@link UploadNotifier}. A finished
 * upload is marked completed in the upload records.
 */
public class UploadTask2 {

    /**
     * A cached pool creates threads as needed, so several tasks can upload at the same time.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private final UploadFileInfo info;
    private final String url;
    private final UploadNotifier notifier = new UploadNotifier();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * cancel runs on a different thread from upload, so both fields are volatile.
     */
    private volatile boolean cancelled;
    private volatile Call call;
    /**
     * This is set from the file length before any progress is published, and it is the total
     * passed with each progress event.
     */
    private long totalBytes;

    public UploadTask2(Context context, UploadFileInfo info, String url) throws MalformedURLException {
        this.context = context.getApplicationContext();
        this.info = info;
        // A null address falls back to the cloud disk's upload endpoint.
        this.url = url != null ? url : CloudUploadTask.BASE_URL + "upload/uploadfile";
        // The URL object is built only as a check: a bad address throws MalformedURLException
        // here, and the result is discarded.
        new URL(this.url);
    }

    public String getTaskId() {
        return info.getUpid();
    }

    public UploadNotifier getNotifier() {
        return notifier;
    }

    public void addListener(DownloadListener2 listener) {
        notifier.addListener(listener);
    }

    public void removeListener(DownloadListener2 listener) {
        notifier.removeListener(listener);
    }

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    /** Stops the upload; the listeners hear onCancel. */
    public void cancel() {
        // The flag is set first. If upload has not created its call yet, the check right after
        // newCall sees the flag and cancels the call there.
        cancelled = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    /** Forgets the listeners once the task has left the queue. */
    public void release() {
        notifier.clear();
    }

    /** Bytes sent so far (the first value), handed to the listeners on the main thread. */
    void publishProgress(final Integer... values) {
        // Progress stops once the task is cancelled, and calls with no value are dropped.
        if (values == null || values.length == 0 || cancelled) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifier.notifyProgress(getTaskId(), values[0], totalBytes);
            }
        });
    }

    private void upload() {
        final String id = getTaskId();
        // A null path or a missing file ends the task with an error before any network request is
        // made.
        File file = info.getLocalPath() == null ? null : new File(info.getLocalPath());
        if (file == null || !file.exists()) {
            postError(id, new IOException("file not found"));
            return;
        }
        totalBytes = file.length();
        post(new Runnable() {
            @Override
            public void run() {
                notifier.notifyStart(id);
            }
        });
        // OkHttp treats a timeout of 0 as no limit, so only connecting is bounded, at 30 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .build();
        try {
            // The token request uses the same client. A null token becomes an IOException, which
            // the catch below reports as an error, or as a cancel if the flag is set.
            String token = fetchToken(client);
            if (token == null) {
                throw new IOException("no token");
            }
            // Bytes written travel from ProgressRequestBody through this listener and
            // ProgressPublisher into publishProgress, which posts them to the main thread.
            final UploadNotifier.ProgressListener progress = new ProgressPublisher(this);
            ProgressRequestBody fileBody = new ProgressRequestBody(file, new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long totalSize, boolean done) {
                    progress.onProgress(bytesWritten);
                }
            });
            // A null puid is sent as an empty form field.
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), fileBody)
                    .addFormDataPart("puid", puid == null ? "" : puid)
                    .addFormDataPart("_token", token)
                    .build();
            call = client.newCall(new Request.Builder().url(url).post(body).build());
            // Cancelling the call before execute makes execute throw, and the catch turns that
            // into a cancel event.
            if (cancelled) {
                call.cancel();
            }
            Response response = call.execute();
            try {
                String raw = response.body() != null ? response.body().string() : null;
                // The upload succeeds only with a 2xx status, a body and a JSON "result" of true.
                // For example, {"result":false} with status 200 throws "upload refused: HTTP 200".
                // A body that is not JSON throws JSONException, which the catch below also
                // handles.
                if (!response.isSuccessful() || raw == null || !new JSONObject(raw).optBoolean("result")) {
                    throw new IOException("upload refused: HTTP " + response.code());
                }
            } finally {
                // The response is closed even when the check throws.
                response.close();
            }
            // The record is marked completed and saved only after the server accepts the file, and
            // before listeners hear onComplete.
            info.setCompleted(1);
            UploadDao.getInstance(context).save(info);
            post(new Runnable() {
                @Override
                public void run() {
                    notifier.notifyComplete(id);
                }
            });
        } catch (Exception e) {
            // Once cancel has been called, any failure, including the exception from the cancelled
            // call, is reported as a cancel rather than an error.
            if (cancelled) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        notifier.notifyCancel(id);
                    }
                });
            } else {
                postError(id, e);
            }
        }
    }

    /**
     * This returns null on a non-2xx status or a missing body. A body that cannot be parsed throws
     * to the caller.
     */
    private String fetchToken(OkHttpClient client) throws Exception {
        Request request = new Request.Builder().url(CloudUploadTask.BASE_URL + "api/token/uservalid").get().build();
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            UserToken userToken = GsonProvider.getGson().fromJson(response.body().string(), UserToken.class);
            return userToken != null ? userToken.get_token() : null;
        } finally {
            response.close();
        }
    }

    private void postError(final String id, final Throwable error) {
        post(new Runnable() {
            @Override
            public void run() {
                notifier.notifyError(id, error);
            }
        });
    }

    /**
     * All listener callbacks go through here, so listeners always run on the main looper.
     */
    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Forwards each progress value from the upload notifier into the owning task's progress
     * publishing.
     */
    static class ProgressPublisher implements UploadNotifier.ProgressListener {
        final UploadTask2 task;

        ProgressPublisher(UploadTask2 task) {
            this.task = task;
        }

        @Override
        public void onProgress(long bytes) {
            // The long is narrowed to int, so values above Integer.MAX_VALUE wrap around.
            task.publishProgress(new Integer[] {Integer.valueOf((int)bytes)});
        }
    }
}
