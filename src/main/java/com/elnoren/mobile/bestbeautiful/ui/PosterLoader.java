/*
 * load starts a new thread for each request, fetches the URL with NetworkUtils.httpGet and parses
 * the body with parse. It then posts the result to a main-looper Handler, so callbacks run on the
 * main thread. parse accepts only an object whose "result" is 1, and wraps each element of "list"
 * in its own single-entry map under KEY_INFO.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.bestbeautiful.BestLibsInfo;
import com.gartetor.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the best-libraries poster lists of ApiUrls2 ({"result":1,"list":[BestLibsInfo...]}) off the main thread
 * into the maps the adapters show (each item under "bestLibsInfo"), and answers on the main thread: null when
 * the request failed or the server refused it.
 */
class PosterLoader {

    static final String KEY_INFO = "bestLibsInfo";
    /**
     * The page size callers pass with page 1 when they format a list URL.
     */
    static final int PAGE_SIZE = 20;

    interface Callback {
        void onLoaded(List<Map<String, BestLibsInfo>> items);
    }

    static void load(final String url, final Callback callback) {
        // The handler is bound to the main looper whatever thread calls load, so load may be
        // called from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Map<String, BestLibsInfo>> items = parse(NetworkUtils.httpGet(url));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(items);
                    }
                });
            }
        }).start();
    }

    static List<Map<String, BestLibsInfo>> parse(String json) {
        // No body means no result, the same as a refused request.
        if (json == null) {
            return null;
        }
        try {
            JsonObject root = new JsonParser().parse(json).getAsJsonObject();
            // A missing result, or any value other than 1 such as 0, also yields null.
            if (!root.has("result") || root.get("result").getAsInt() != 1) {
                return null;
            }
            List<Map<String, BestLibsInfo>> items = new ArrayList<>();
            // With result 1 but no "list" array, the answer is an empty list rather than null,
            // which MyBestLibsFragment counts as a successful delete.
            if (root.has("list") && root.get("list").isJsonArray()) {
                Gson gson = new Gson();
                for (JsonElement element : root.getAsJsonArray("list")) {
                    Map<String, BestLibsInfo> item = new HashMap<>();
                    item.put(KEY_INFO, gson.fromJson(element, BestLibsInfo.class));
                    items.add(item);
                }
            }
            return items;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
