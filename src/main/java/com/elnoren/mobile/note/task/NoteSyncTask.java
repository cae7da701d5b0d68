package com.elnoren.mobile.note.task;

import android.content.Context;

import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallback;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts one note's sync form (the "json" parameter) to a sync url and hands the callback the
 * server's TData envelope.
 */
public class NoteSyncTask<T> extends JsonTask<T> {

    public NoteSyncTask(Context context, String url, List<? extends NameValuePair> params, Class<T> clazz, TaskCallback callback) {
        super(context, url, params, clazz, callback);
    }
}
