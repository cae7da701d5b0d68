package com.gartetor.task;

import android.content.Context;

import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * What RequestTask, ListRequestTask, AttachTask, ListLoadTask and JsonTask share: they request the url
 * given to the constructor (a form POST when pairs are given) and read the body as their envelope (TMsg,
 * TData, their lists) of the given class. The callback gets onPreExecute, then the parsed envelope in
 * onPostExecute; a failed request gives an envelope with result 0 and the reason in errorMsg, never
 * null. The task's own params are not read (callers holding a task by its raw type start it with none).
 */
public abstract class EnvelopeTask<P, E> extends MyAsyncTask<P, Object, E> {

    private final Context context;
    private final String url;
    private final List<NameValuePair> params;
    private final Type envelopeType;

    EnvelopeTask(Context context, String url, List<? extends NameValuePair> params, Class<?> envelope,
            Class<?> clazz, TaskCallback callback) {
        this.context = context;
        this.url = url;
        this.params = params != null ? new ArrayList<NameValuePair>(params) : null;
        this.envelopeType = DataParser.type(envelope, clazz);
        setCallback(callback);
    }

    @Override
    protected E doInBackground(P... params) {
        return request();
    }

    /** The request and its parse; a subclass may add what it does with the envelope off the main thread. */
    protected E request(String... params) {
        Result failure = new Result();
        E data = TaskRequests.load(context, url, this.params, envelopeType, failure);
        if (data == null) {
            JsonObject failed = new JsonObject();
            failed.addProperty("result", 0);
            failed.addProperty("errorMsg", failure.getMessage());
            data = GsonProvider.getGson().fromJson(failed, envelopeType);
        }
        return data;
    }
}
