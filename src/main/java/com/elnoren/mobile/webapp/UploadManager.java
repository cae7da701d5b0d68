/*
 * Sends multipart uploads keyed by URL and reports each outcome, on the main thread, to the
 * listeners registered for that URL. upload registers the listeners and returns early when the URL
 * already has a call in flight; otherwise it builds the form body and request and hands them to
 * send. send enqueues the call on OkHttp, and on an I/O failure or a non-2xx response it sends the
 * same request again with one fewer retry left. finish clears the URL's call entry and posts
 * onSuccess or onFailure to a snapshot of the URL's listeners. The calls and listeners maps are
 * static, so all instances share them, and every access synchronizes on the map itself.
 */
package com.elnoren.mobile.webapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * UploadService's uploads, one per URL: a multipart request (params as form fields, files under their keys) sent
 * with the given method and headers, tried again up to failRetryCount times; its listeners hear the outcome.
 */
public class UploadManager {

    /**
     * One client for every instance; calls holds the attempt in flight per URL, and listeners
     * holds a CopyOnWriteArrayList per URL.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Map<String, Call> calls = new HashMap<>();
    private static final Map<String, List<UploadTaskListener>> listeners = new HashMap<>();
    /**
     * Posts listener callbacks to the main looper, since OkHttp runs the callbacks below on its
     * own threads.
     */
    private final Handler mainHandler;

    public UploadManager(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Listeners are added before the running check. A second call for a URL that is already
     * uploading only joins it: its listeners hear the first upload's outcome, and its params,
     * files and headers are not used.
     */
    public void upload(String url, String method, Map<String, String> params, Map<String, File> files,
                       Map<String, String> headers, int failRetryCount, UploadTaskListener... tasks) {
        for (UploadTaskListener task : tasks) {
            addTaskListener(url, task);
        }
        if (isTaskRunning(url)) {
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // String.valueOf sends a null value as the text "null" instead of failing.
                body.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> file : files.entrySet()) {
                body.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
            }
        }
        // A null method becomes POST; any other is uppercased, so "put" is sent as "PUT".
        Request.Builder request = new Request.Builder().url(url).method(method == null ? "POST" : method.toUpperCase(), body.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        // Allows failRetryCount + 1 attempts in all: 2 gives three, and 0 or a negative count
        // gives one.
        send(url, request.build(), failRetryCount);
    }

    /**
     * Each attempt is a new Call that replaces the URL's entry, so cancelTask always reaches the
     * attempt now in flight.
     */
    private void send(final String url, final Request request, final int retriesLeft) {
        Call call = client.newCall(request);
        synchronized (calls) {
            calls.put(url, call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call is never retried. With 2 retries, attempts run with 2, 1 and 0
                // left, and the third failure finishes.
                if (!call.isCanceled() && retriesLeft > 0) {
                    send(url, request, retriesLeft - 1);
                } else {
                    // String.valueOf turns a null exception message into "null".
                    finish(url, call, null, call.isCanceled() ? "canceled" : String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the body and closes it, whatever the status; a missing body
                // counts as "".
                String text = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    finish(url, call, text, null);
                } else if (retriesLeft > 0) {
                    send(url, request, retriesLeft - 1);
                } else {
                    // After the last retry the listeners get an error such as "HTTP 404".
                    finish(url, call, null, "HTTP " + response.code());
                }
            }
        });
    }

    private void finish(final String url, Call call, final String response, final String error) {
        synchronized (calls) {
            // Removes the entry only if it still holds this call, so a newer call registered for
            // the same URL is kept.
            if (calls.get(url) == call) {
                calls.remove(url);
            }
        }
        // The snapshot is taken before posting, so a listener removed afterwards still hears this
        // result.
        final List<UploadTaskListener> heard = listenersOf(url);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UploadTaskListener task : heard) {
                    if (error == null) {
                        task.onSuccess(url, response);
                    } else {
                        task.onFailure(url, error);
                    }
                }
            }
        });
    }

    /**
     * Returns a copy, or an empty list when the URL has none, so the posted loop runs over a fixed
     * list.
     */
    private static List<UploadTaskListener> listenersOf(String url) {
        synchronized (listeners) {
            List<UploadTaskListener> list = listeners.get(url);
            return list == null ? new ArrayList<UploadTaskListener>() : new ArrayList<>(list);
        }
    }

    /**
     * The entry is removed before cancel() runs outside the lock. The cancelled call then reaches
     * onFailure's non-retry branch, and its listeners, which are kept, hear "canceled".
     */
    public static void cancelTask(String url) {
        Call call;
        synchronized (calls) {
            call = calls.remove(url);
        }
        if (call != null) {
            call.cancel();
        }
    }

    /** Cancels the upload of url and forgets its listeners. */
    public static void removeTask(String url) {
        synchronized (listeners) {
            listeners.remove(url);
        }
        // Listeners are dropped before the cancel, so the cancelled call's finish finds none and
        // nobody hears "canceled".
        cancelTask(url);
    }

    /**
     * True from the first send until finish or cancelTask removes the entry; a retry puts its new
     * call in place without removing the entry, so retries count as running.
     */
    public static boolean isTaskRunning(String url) {
        synchronized (calls) {
            return calls.containsKey(url);
        }
    }

    /**
     * A null listener is ignored, and one already in the URL's list (by equals) is not added
     * twice.
     */
    public static void addTaskListener(String url, UploadTaskListener task) {
        if (task == null) {
            return;
        }
        synchronized (listeners) {
            List<UploadTaskListener> list = listeners.get(url);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(url, list);
            }
            if (!list.contains(task)) {
                list.add(task);
            }
        }
    }

    /**
     * Does nothing for an unknown URL; the list stays in the map even when it becomes empty.
     */
    public static void removeTaskListener(String url, UploadTaskListener task) {
        synchronized (listeners) {
            List<UploadTaskListener> list = listeners.get(url);
            if (list != null) {
                list.remove(task);
            }
        }
    }

    /**
     * Cancels a snapshot outside the lock. The entries stay in calls until each cancelled call's
     * finish removes its own.
     */
    public static void cancelAll() {
        List<Call> running;
        synchronized (calls) {
            running = new ArrayList<>(calls.values());
        }
        for (Call call : running) {
            call.cancel();
        }
    }
}
