package com.gartetor.task;

import android.content.Context;

import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Requests a url and reads the body as TData of the given data class:
 * {"result":1,"msg":..,"errorMsg":..,"data":..}. The callback gets onPreExecute, then the parsed
 * envelope in onPostExecute; a failed request gives an envelope with result 0 and the reason in
 * errorMsg, never null.
 */
public class JsonTask<T> extends MyAsyncTask<Object, Object, TData<T>> {

    private Context context;
    private String url;
    private List<NameValuePair> params;
    private Class<T> clazz;

    public JsonTask(Context context, String url, Class<T> clazz, TaskCallback callback) {
        this(context, url, null, clazz, callback);
    }

    public JsonTask(Context context, String url, List<? extends NameValuePair> params, Class<T> clazz, TaskCallback callback) {
        this.context = context;
        this.url = url;
        this.params = params != null ? new ArrayList<NameValuePair>(params) : null;
        this.clazz = clazz;
        setCallback(callback);
    }

    @Override
    protected TData<T> doInBackground(Object... params) {
        // The url was given to the constructor; callers holding the task by its raw type start it
        // with an Object[] of no params, so the params are not read.
        return request();
    }

    protected TData<T> request(String... params) {
        Result failure = new Result();
        TData<T> data = TaskRequests.load(context, url, this.params, DataParser.type(TData.class, clazz), failure);
        if (data == null) {
            data = new TData<>();
            data.setResult(0);
            data.setErrorMsg(failure.getMessage());
        }
        return data;
    }
}
