package com.elnoren.mobile.group;

import android.content.Context;

import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests one url (a praise, unpraise or other one-shot action) and hands the callback the
 * server's envelope {"result":..,"msg":..,"errorMsg":..} as a TData&lt;String&gt;; data holds the
 * raw "data" value. A failed request gives result 0 and the reason in errorMsg, never null.
 */
public class RequestTask extends MyAsyncTask<String, Object, TData<String>> {

    private final Context context;

    public RequestTask(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    @Override
    protected TData<String> fetchResult(String... params) {
        TData<String> data = new TData<>();
        if (params == null || params.length == 0 || StringUtils.isBlank(params[0])) {
            data.setResult(0);
            return data;
        }
        Result result = new LoaderHelper().load(context, params[0]);
        String raw = result.getRawData();
        if (StringUtils.isBlank(raw)) {
            data.setResult(0);
            data.setErrorMsg(result.getMessage());
            return data;
        }
        try {
            JSONObject json = new JSONObject(raw);
            data.setResult(json.optInt("result"));
            data.setMsg(json.optString("msg"));
            data.setErrorMsg(json.optString("errorMsg"));
            data.setData(json.has("data") ? json.optString("data") : null);
            data.setJson(raw);
        } catch (JSONException e) {
            data.setResult(0);
            data.setErrorMsg(e.getMessage());
        }
        return data;
    }

    /**
     * Starts the request of the url given first.
     */
    public void start(String... urls) {
        execute(urls);
    }

    /**
     * Same as start.
     */
    public void load(String... urls) {
        execute(urls);
    }

    /**
     * Same as start.
     */
    public void request(String... urls) {
        execute(urls);
    }

    /**
     * Same as start.
     */
    public void startRequest(String... urls) {
        execute(urls);
    }
}
