package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;

import org.json.JSONObject;

/**
 * Loads an unread count from the url (e.g. ApiUrls.unreadPraiseCountUrl) off the main thread and
 * reports it on the main thread. The server answers {"result":1,"data":{"count":n}} (or the count
 * as "data" or "count"); anything else is an error with the server's message.
 */
public class UnreadCountTask {

    public interface UnreadCountCallback {
        void onStart();

        void onError(String msg);

        void onCountLoaded(int count);
    }

    private final String url;
    private final Context context;
    private UnreadCountCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UnreadCountTask(String url, Context context) {
        this.url = url;
        this.context = context.getApplicationContext();
    }

    public void setCallback(UnreadCountCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result result = new LoaderHelper().load(context, url);
                final int count = parseCount(result == null ? null : result.getRawData());
                final String message = result == null ? null : result.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (count >= 0) {
                            callback.onCountLoaded(count);
                        } else {
                            callback.onError(message);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The count of a result-1 answer, or -1.
     */
    static int parseCount(String json) {
        try {
            JSONObject root = new JSONObject(json);
            if (root.optInt("result") != 1) {
                return -1;
            }
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                return data.optInt("count", 0);
            }
            if (root.has("data")) {
                return root.optInt("data", 0);
            }
            return root.optInt("count", 0);
        } catch (Exception e) {
            return -1;
        }
    }
}
