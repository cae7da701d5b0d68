package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TData;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Requests a url and reads the body as TData of the given data class:
 * {"result":1,"msg":..,"errorMsg":..,"data":..} (EnvelopeTask).
 */
public class JsonTask<T> extends EnvelopeTask<Object, TData<T>> {

    public JsonTask(Context context, String url, Class<T> clazz, TaskCallback callback) {
        this(context, url, null, clazz, callback);
    }

    public JsonTask(Context context, String url, List<? extends NameValuePair> params, Class<T> clazz, TaskCallback callback) {
        super(context, url, params, TData.class, clazz, callback);
    }

    /** Named here with its envelope type, so that subclasses of the raw JsonTask get a TData from super.request. */
    @Override
    protected TData<T> request(String... params) {
        return super.request(params);
    }
}
