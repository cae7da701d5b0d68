/*
 * Holds one lazily made OkHttpClient shared by every caller and sends GET and POST requests
 * through it without blocking. Each answer or failure goes to the Callback that was passed in.
 */
package com.elnoren.reader.epub.api;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The reader's one HTTP client for the mark sync requests; answers arrive on OkHttp's threads.
 */
public class ApiClient {

    private static volatile ApiClient instance;

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check inside it stops two threads from each making an instance.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public void get(String url, Callback callback) {
        // enqueue returns at once, and OkHttp calls the callback later on its own thread.
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }

    public void post(String url, RequestBody body, Callback callback) {
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }
}
