package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TMsgList;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts the form pairs to the url and reads the body as TMsgList of the given item class:
 * {"result":1,"msg":[..]} (EnvelopeTask).
 */
public class ListLoadTask<T> extends EnvelopeTask<String, TMsgList<T>> {

    public ListLoadTask(Context context, String url, List<? extends NameValuePair> params, Class<T> clazz, TaskCallback callback) {
        super(context, url, params, TMsgList.class, clazz, callback);
    }
}
