package com.gartetor.task;

import android.content.Context;

import com.gartetor.R;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The request and parse step the JSON tasks of this package share: GET the url (POST when form
 * pairs are given), then read the whole body as the envelope type with the shared Gson.
 */
final class TaskRequests {

    private TaskRequests() {
    }

    /**
     * Returns the parsed envelope, or null when the url is blank, nothing came back or the body
     * is not the expected JSON.
     */
    static <R> R load(String url, List<NameValuePair> params, Type envelopeType) {
        if (StringUtils3.isBlank(url)) {
            return null;
        }
        try {
            String json = params == null ? NetworkUtils2.getContent(url) : NetworkUtils2.requestString(url, params);
            if (StringUtils3.isBlank(json)) {
                return null;
            }
            Gson gson = GsonProvider.getGson();
            return gson.fromJson(json, envelopeType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The message a failed request reports: no network when the device is offline, otherwise
     * the server gave nothing readable.
     */
    static String errorMessage(Context context, String url) {
        if (context == null) {
            return null;
        }
        if (StringUtils3.isBlank(url)) {
            return context.getString(R.string.ftask_url_empty);
        }
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return context.getString(R.string.ftask_no_network);
        }
        return context.getString(R.string.ftask_data_error);
    }
}
