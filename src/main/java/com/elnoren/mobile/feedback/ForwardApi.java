/*
 * Runs each network call on its own new thread and reports back through a main-looper Handler, so
 * the listener runs on the main thread. send posts the message's owner, school, content and
 * product id. On the main thread it then fills in the server id and time and sets STATE_SENT, or
 * sets STATE_FAILED when the request, the JSON or the result code fails. fetch turns each item of
 * the returned list into a new sent message and delivers it on its own. The message given to send
 * is the caller's object, changed in place.
 */
package com.elnoren.mobile.feedback;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls2;
import com.gartetor.util.AppVersion;
import com.gartetor.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The feedback conversation with the feedback server: send posts one of the user's messages
 * (upFeedbackUrl) and fetch asks for the messages after the last one loaded (getFeedsUrl). Each
 * message the server confirms or sends goes to the OnMessageListener on the main thread; a message
 * the server does not take comes back with STATE_FAILED. The server answers
 * {"result":1,"data":{"id":..,"time":..}} to a send and {"result":1,"data":{"list":[..]}} to a fetch.
 */
public class ForwardApi {

    public static final int STATE_SENDING = 0;
    public static final int STATE_SENT = 1;
    public static final int STATE_FAILED = 2;

    public interface OnMessageListener {
        void onMessage(FeedbackMessage message);
    }

    private final OnMessageListener listener;
    /**
     * Bound to the main looper, so posts from the worker threads run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ForwardApi(OnMessageListener listener) {
        this.listener = listener;
    }

    public void send(final FeedbackMessage message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("uid", message.getOwner()));
                params.add(new BasicNameValuePair("ssid", message.getSchoolId()));
                params.add(new BasicNameValuePair("content", message.getContent()));
                params.add(new BasicNameValuePair("productId", AppVersion.productId));
                // Stays null on any exception, including a missing data object, or on a result
                // other than 1; that null is what marks the message failed below.
                JSONObject data = null;
                try {
                    JSONObject json = new JSONObject(NetworkUtils.post(ApiUrls2.upFeedbackUrl, params));
                    data = json.optInt("result") == 1 ? json.getJSONObject("data") : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONObject sent = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The id and time are changed on the main thread, after the worker has
                        // read the fields it needs.
                        if (sent != null) {
                            message.setId(sent.optInt("id"));
                            // Keeps the local time when the answer has no time.
                            message.setTime(sent.optLong("time", message.getTime()));
                        }
                        message.setState(sent != null ? STATE_SENT : STATE_FAILED);
                        if (listener != null) {
                            listener.onMessage(message);
                        }
                    }
                });
            }
        }).start();
    }

    public void fetch(final String uid, final String schoolId, final String lastId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The last id goes into the URL as given, and productId is parsed as an integer
                // for the query.
                String url = String.format(ApiUrls2.getFeedsUrl, uid, schoolId, lastId,
                        Integer.parseInt(AppVersion.productId));
                try {
                    JSONObject json = new JSONObject(NetworkUtils.getContent(url, false));
                    // A result other than 1, or an answer without a list, delivers nothing.
                    JSONArray list = json.optInt("result") == 1 ? json.getJSONObject("data").optJSONArray("list") : null;
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        FeedbackMessage message = new FeedbackMessage();
                        // getInt throws on an item without an id, which ends the loop there;
                        // messages before it are already delivered.
                        message.setId(item.getInt("id"));
                        message.setMessageType(item.optInt("messageType"));
                        message.setMediaType(item.optInt("mediaType", 1));
                        message.setContent(item.optString("content"));
                        message.setTime(item.optLong("time"));
                        // Owner and school are set to the uid and school of the request, not read
                        // from the item.
                        message.setOwner(uid);
                        message.setSchoolId(schoolId);
                        message.setState(STATE_SENT);
                        // Each message is posted separately, so the listener receives them one by
                        // one in list order.
                        deliver(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void deliver(final FeedbackMessage message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMessage(message);
                }
            }
        });
    }
}
