package com.gartetor.task;

import android.content.Context;

import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TMsg;

/**
 * Requests a url and reads the body as TMsg of the given class ({"result":1,"msg":..}); R names
 * that envelope for the caller. A failed request gives result 0 with the reason in errorMsg.
 */
public class DataLoadTask<R> extends MyAsyncTask<String, Object, R> {

    private Context context;
    private String url;
    private Class<?> clazz;

    public DataLoadTask(Context context, String url, Class<?> clazz, TaskCallback callback) {
        this.context = context;
        this.url = url;
        this.clazz = clazz;
        setCallback(callback);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected R doInBackground(String... params) {
        Result failure = new Result();
        TMsg<Object> data = TaskRequests.load(context, url, null, DataParser.type(TMsg.class, clazz), failure);
        if (data == null) {
            data = new TMsg<Object>();
            data.setResult(0);
            data.setErrorMsg(failure.getMessage());
        }
        return (R) data;
    }
}
