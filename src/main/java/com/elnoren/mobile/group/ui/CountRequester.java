/*
 * Sends a read-status update for one message on a new background thread, then reads the JSON
 * reply. When the reply's result is 1, it passes the sent value to the registered callback on the
 * thread that built the object. Empty replies, other results and exceptions end with no callback.
 */
package com.elnoren.mobile.group.ui;

import android.os.Handler;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

public class CountRequester {

    private Handler handler;
    private ResultCallback callback;

    public CountRequester() {
        // new Handler() binds to the current thread's Looper, so the constructor must run on a
        // thread that has one. The callback is then posted to that thread.
        this.handler = new Handler();
    }

    public void sendAndNotify(final String messageId, final int value) {
        final String url = ApiUrls.updateMessageReadStatusUrl(messageId, value);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = NetworkUtils.httpGet(url);
                    if (StringUtils.isEmpty(response)) {
                        return;
                    }
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
                    // optInt returns 0 when the key is missing or is not a number, so such a reply
                    // is treated as not successful.
                    int result = jsonObject.optInt("result");
                    if (result == 1) {
                        // The callback field is read on the worker thread when the reply arrives,
                        // so a callback set after sending is still used.
                        if (callback != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The callback gets the value that was sent, not anything
                                    // taken from the response.
                                    callback.onResult(value);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public interface ResultCallback {
        void onResult(int type);
    }
}
