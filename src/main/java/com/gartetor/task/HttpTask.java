package com.gartetor.task;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The name some callers use for AttachTask: posts the form pairs and reads the body as TData of the given class.
 */
public class HttpTask<T> extends AttachTask<T> {

    public HttpTask(Context context, String url, List<? extends NameValuePair> params, Class<T> clazz, TaskCallback callback) {
        super(context, url, params, clazz, callback);
    }
}
