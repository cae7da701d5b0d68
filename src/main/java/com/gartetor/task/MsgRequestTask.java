package com.gartetor.task;

import android.content.Context;

/**
 * The name some callers use for RequestTask: requests a url and reads the body as TMsg of the given class.
 */
public class MsgRequestTask<T> extends RequestTask<T> {

    public MsgRequestTask(Context context, String url, Class<T> clazz, TaskCallback callback) {
        super(context, url, clazz, callback);
    }
}
