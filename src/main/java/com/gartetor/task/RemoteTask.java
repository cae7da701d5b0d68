package com.gartetor.task;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The name some callers use for ListLoadTask: posts the form pairs and reads the body as TMsgList of the given item class.
 */
public class RemoteTask<T> extends ListLoadTask<T> {

    public RemoteTask(Context context, String url, List<? extends NameValuePair> params, Class<T> clazz, TaskCallback callback) {
        super(context, url, params, clazz, callback);
    }
}
