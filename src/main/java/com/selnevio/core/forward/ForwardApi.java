package com.selnevio.core.forward;

import android.content.Context;

import com.elnoren.mobile.webapp.WebAppLauncher;

import org.json.JSONObject;

/**
 * Opens forwarded content that lives on a web page, such as a meeting note: its "shareurl" opens
 * in the web viewer under its "title". Content without a page is ignored.
 */
public class ForwardApi {

    private static final ForwardApi instance = new ForwardApi();

    public static ForwardApi getInstance() {
        return instance;
    }

    public void forward(Context context, JSONObject content) {
        if (context == null || content == null) {
            return;
        }
        String url = content.optString("shareurl");
        if (url.isEmpty()) {
            return;
        }
        WebAppLauncher.open(context, content.optString("title", null), url);
    }
}
