package com.gartetor.task;

import android.content.Context;

import com.gartetor.loader.DataParser;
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
        TMsg<Object> data = TaskRequests.load(url, null, DataParser.type(TMsg.class, clazz));
        if (data == null) {
            data = new TMsg<Object>();
            data.setResult(0);
            data.setErrorMsg(TaskRequests.errorMessage(context, url));
        }
        return (R) data;
    }
}
