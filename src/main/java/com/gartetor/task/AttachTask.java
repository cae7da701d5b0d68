package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TData;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts the form pairs to the url and reads the body as TData of the given data class
 * (EnvelopeTask).
 */
public class AttachTask<T> extends EnvelopeTask<String, TData<T>> {

    public AttachTask(Context context, String url, List<? extends NameValuePair> params, Class<T> clazz, TaskCallback callback) {
        super(context, url, params, TData.class, clazz, callback);
    }
}
