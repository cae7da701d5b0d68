package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TDataList;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Requests a url and reads the body as TDataList of the given item class:
 * {"result":1,"data":{"list":[..]}} (EnvelopeTask).
 */
public class ListRequestTask<T> extends EnvelopeTask<String, TDataList<T>> {

    public ListRequestTask(Context context, String url, Class<T> clazz, TaskCallback callback) {
        this(context, url, null, clazz, callback);
    }

    public ListRequestTask(Context context, String url, List<? extends NameValuePair> params, Class<T> clazz, TaskCallback callback) {
        super(context, url, params, TDataList.class, clazz, callback);
    }
}
