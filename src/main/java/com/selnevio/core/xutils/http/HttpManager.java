/*
 * Sends HTTP requests through HttpURLConnection on a shared pool of three worker threads and
 * delivers callbacks on the main thread. request() returns a cancel handle at once and runs
 * execute() on the pool. finish() then posts one of onCancelled, onError or onSuccess, followed by
 * onFinished. execute() builds the URL, writes the body through writeBody() for methods that allow
 * one, and streams the response through copy(). copy() reports progress and stops when the shared
 * Task flag is set.
 */
package com.selnevio.core.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.selnevio.core.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a background thread and reports to the callback on the main thread. The result
 * is the response body as a String, or the saved File when the params name a save path. A status
 * of 300 or above is an error.
 */
public class HttpManager {
    /**
     * Static, so all instances share three threads; further requests queue until a thread is free.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** GET. */
    public Callback.Cancelable get(RequestParams params, Callback.CommonCallback callback) {
        return request(HttpMethod.GET, params, callback);
    }

    /** POST. */
    public Callback.Cancelable post(RequestParams params, Callback.CommonCallback callback) {
        return request(HttpMethod.POST, params, callback);
    }

    public Callback.Cancelable request(final HttpMethod method, final RequestParams params,
                                       final Callback.CommonCallback callback) {
        // This handle is returned to the caller. The worker reads its flag before starting and
        // after each response chunk, and the main thread reads it again when the outcome is
        // delivered.
        final Task task = new Task();
        // onWaiting runs on the caller's thread right away, before the request is queued; every
        // later callback is posted to the main thread.
        if (callback instanceof Callback.ProgressCallback) {
            ((Callback.ProgressCallback) callback).onWaiting();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Cancelled while still queued: nothing is sent, and the caller gets onCancelled
                // and onFinished.
                if (task.cancelled) {
                    finish(callback, null, null, task);
                    return;
                }
                if (callback instanceof Callback.ProgressCallback) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ((Callback.ProgressCallback) callback).onStarted();
                        }
                    });
                }
                Object result = null;
                Throwable error = null;
                // Any failure, including the CancelledException thrown by copy(), becomes the
                // error handed to finish().
                try {
                    result = execute(method, params, callback, task);
                } catch (Throwable e) {
                    error = e;
                }
                finish(callback, result, error, task);
            }
        });
        return task;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @SuppressWarnings("unchecked")
    private void finish(final Callback.CommonCallback callback, final Object result, final Throwable error,
                        final Task task) {
        post(new Runnable() {
            @Override
            public void run() {
                // With no callback the outcome is dropped.
                if (callback == null) {
                    return;
                }
                // Cancellation wins over a result or error. A cancel that arrives after the
                // transfer ended but before this runnable runs still yields onCancelled.
                if (task.cancelled) {
                    callback.onCancelled(new Callback.CancelledException("cancelled"));
                } else if (error != null) {
                    callback.onError(error, false);
                } else {
                    callback.onSuccess(result);
                }
                callback.onFinished();
            }
        });
    }

    /**
     * Returns the saved File or the body as a String. Throws on a status of 300 or above, on I/O
     * failure and on cancellation.
     */
    private Object execute(HttpMethod method, RequestParams params, final Callback.CommonCallback callback,
                           Task task) throws Exception {
        boolean bodyAllowed = method.permitsBody();
        StringBuilder url = new StringBuilder(params.getUri());
        appendQuery(url, params.getQueryParams());
        // Methods without a body (GET, HEAD, OPTIONS) carry the body parameters in the query
        // string instead.
        if (!bodyAllowed) {
            appendQuery(url, params.getBodyParams());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method.name());
        // Headers are set before writeBody, so a Content-Type given here is replaced by the one
        // writeBody sets.
        for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            if (bodyAllowed) {
                writeBody(conn, params, callback);
            }
            // getResponseCode sends the request if needed and waits for the status line.
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new Exception("HTTP " + code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            // This is -1 when the server sends no length; it is passed unchanged to onLoading as
            // the total.
            long total = conn.getContentLength();
            try {
                if (params.getSaveFilePath() != null) {
                    File file = new File(params.getSaveFilePath());
                    File parent = file.getParentFile();
                    // Missing folders of the save path are created first so that FileOutputStream
                    // can open the file.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(in, out, total, callback, task, true);
                    } finally {
                        out.close();
                    }
                    return file;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out, total, callback, task, true);
                // The response is decoded as UTF-8 whatever charset the server declares.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs even on failure, after the streams above have been closed.
            conn.disconnect();
        }
    }

    private static void appendQuery(StringBuilder url, Map<String, String> query) throws Exception {
        for (Map.Entry<String, String> entry : query.entrySet()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&');
            url.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) {
                url.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
    }

    private void writeBody(HttpURLConnection conn, RequestParams params, Callback.CommonCallback callback)
            throws Exception {
        conn.setDoOutput(true);
        if (params.isMultipart()) {
            // The boundary is built from the current time in ms.
            String boundary = "----xutils" + System.currentTimeMillis();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            try {
                // Text fields are written first, then file parts, then the closing boundary ending
                // in "--".
                for (Map.Entry<String, String> entry : params.getBodyParams().entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n")
                            .getBytes("UTF-8"));
                }
                for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
                    File file = entry.getValue();
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    try {
                        // Uploads pass no Task, so a cancel does not stop a file mid-upload.
                        // downloading=false marks this as upload progress in onLoading. The count
                        // starts over for each file, with that file's length as the total.
                        copy(in, out, file.length(), callback, null, false);
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return;
        }
        byte[] body;
        // A whole-body string is sent as JSON, and the named body parameters are then ignored.
        if (params.getBodyContent() != null) {
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            body = params.getBodyContent().getBytes("UTF-8");
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            StringBuilder form = new StringBuilder();
            appendQuery(form, params.getBodyParams());
            // appendQuery puts '?' in front, which substring(1) drops: {a=1, b=2} becomes
            // "a=1&b=2". No parameters gives an empty body.
            body = (form.length() > 0 ? form.substring(1) : "").getBytes("UTF-8");
        }
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    private void copy(InputStream in, OutputStream out, final long total, final Callback.CommonCallback callback,
                      Task task, final boolean downloading) throws Exception {
        // Each chunk of up to 8192 bytes posts one onLoading call.
        byte[] buffer = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            // The flag is checked after each read, so at most one more chunk is read after a
            // cancel. The exception ends execute().
            if (task != null && task.cancelled) {
                throw new Callback.CancelledException("cancelled");
            }
            out.write(buffer, 0, n);
            done += n;
            if (callback instanceof Callback.ProgressCallback) {
                // A final copy of the running count, because the posted runnable reads it later.
                final long current = done;
                post(new Runnable() {
                    @Override
                    public void run() {
                        ((Callback.ProgressCallback) callback).onLoading(total, current, downloading);
                    }
                });
            }
        }
    }

    private static class Task implements Callback.Cancelable {
        /**
         * volatile so that a cancel() on the caller's thread is seen by the worker and main
         * threads.
         */
        volatile boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
