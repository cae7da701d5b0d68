package com.gartetor.task;

import android.content.Context;

import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TMsgList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts the form pairs to the url and reads the body as TMsgList of the given item class. The
 * callback gets onPreExecute, then the parsed envelope in onPostExecute; a failed request gives an
 * envelope with result 0 and the reason in errorMsg, never null.
 */
public class RemoteTask<T> extends MyAsyncTask<String, Object, TMsgList<T>> {

    private Context context;
    private String url;
    private List<NameValuePair> params;
    private Class<T> clazz;

    public RemoteTask(Context context, String url, List<? extends NameValuePair> params, Class<T> clazz, TaskCallback callback) {
        this.context = context;
        this.url = url;
        this.params = params != null ? new ArrayList<NameValuePair>(params) : null;
        this.clazz = clazz;
        setCallback(callback);
    }

    @Override
    protected TMsgList<T> doInBackground(String... params) {
        return request(params);
    }

    protected TMsgList<T> request(String... params) {
        Result failure = new Result();
        TMsgList<T> data = TaskRequests.load(context, url, this.params, DataParser.type(TMsgList.class, clazz), failure);
        if (data == null) {
            data = new TMsgList<>();
            data.setResult(0);
            data.setErrorMsg(failure.getMessage());
        }
        return data;
    }
}
