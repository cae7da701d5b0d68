package com.gartetor.task;

import android.content.Context;

import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The request and parse step the JSON tasks of this package share: the request goes through
 * LoaderHelper (GET, or a form POST when pairs are given) and the whole reply is read as the
 * envelope type with the shared Gson.
 */
final class TaskRequests {

    private TaskRequests() {
    }

    /**
     * The parsed envelope, or null when nothing readable came back; failure then holds the reason
     * in its message.
     */
    static <R> R load(Context context, String url, List<NameValuePair> params, Type envelopeType, Result failure) {
        Result result = new LoaderHelper().load(context, url, params, null);
        if (!StringUtils.isBlank(result.getRawData())) {
            try {
                Gson gson = GsonProvider.getGson();
                R envelope = gson.fromJson(result.getRawData(), envelopeType);
                if (envelope != null) {
                    return envelope;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DataParser.processError(context, failure, null, null);
            return null;
        }
        failure.setMessage(result.getMessage());
        return null;
    }
}
