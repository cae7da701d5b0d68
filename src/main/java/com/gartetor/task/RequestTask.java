package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TMsg;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Requests a url and reads the body as TMsg of the given class:
 * {"result":1,"msg":..,"errorMsg":..} (EnvelopeTask).
 */
public class RequestTask<T> extends EnvelopeTask<String, TMsg<T>> {

    public RequestTask(Context context, String url, Class<T> clazz, TaskCallback callback) {
        this(context, url, null, clazz, callback);
    }

    public RequestTask(Context context, String url, List<? extends NameValuePair> params, Class<T> clazz, TaskCallback callback) {
        super(context, url, params, TMsg.class, clazz, callback);
    }
}
