package com.gartetor.task;

import android.content.Context;

import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Requests a url and reads the body as TDataList of the given item class:
 * {"result":1,"data":{"list":[..]}}. The callback gets onPreExecute, then the parsed envelope in
 * onPostExecute; a failed request gives an envelope with result 0 and the reason in errorMsg, never
 * null.
 */
public class ListRequestTask<T> extends MyAsyncTask<String, Object, TDataList<T>> {

    private Context context;
    private String url;
    private List<NameValuePair> params;
    private Class<T> clazz;

    public ListRequestTask(Context context, String url, Class<T> clazz, TaskCallback callback) {
        this(context, url, null, clazz, callback);
    }

    public ListRequestTask(Context context, String url, List<? extends NameValuePair> params, Class<T> clazz, TaskCallback callback) {
        this.context = context;
        this.url = url;
        this.params = params != null ? new ArrayList<NameValuePair>(params) : null;
        this.clazz = clazz;
        setCallback(callback);
    }

    @Override
    protected TDataList<T> doInBackground(String... params) {
        return request(params);
    }

    protected TDataList<T> request(String... params) {
        Result failure = new Result();
        TDataList<T> data = TaskRequests.load(context, url, this.params, DataParser.type(TDataList.class, clazz), failure);
        if (data == null) {
            data = new TDataList<>();
            data.setResult(0);
            data.setErrorMsg(failure.getMessage());
        }
        return data;
    }
}
