/*
 * Fetches a URL in the background and turns its JSON reply into a one-entry SparseArray that maps
 * the "result" code to a message, then passes it to a TaskCallback. The first execute argument is
 * the URL. setUseCache is read when the background work runs, and setCallback must be called
 * before execute for onPreExecute to be reported. After one delivery the callback is dropped.
 */
package com.elnoren.mobile.resource;

import android.util.SparseArray;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.HttpUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取返回结果
 * SparseArray<String> 返回码与返回信息
 */
@NBSInstrumented
public class ResultMessageTask extends MyAsyncTask {
    private TaskCallback callback;
    private boolean useCache;

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return parseResult((String[]) params);
    }

    @Override
    protected void onPostExecute(Object object) {
        notifyResult((SparseArray<String>) object);
    }

    /**
     * A reply of {"result":1,"msg":"ok"} gives {1:"ok"}. Any other or missing code reads errorMsg,
     * e.g. {"errorMsg":"x"} gives {0:"x"}. No content returns null, and unparsable JSON returns an
     * empty array.
     */
    protected SparseArray<String> parseResult(String... params) {
        if (params == null) {
            throw new NullPointerException("params must not be null ... ");
        }
        // Only the first parameter is used, as the URL; extra parameters are ignored.
        String result = HttpUtils.getContent(params[0], useCache);
        SparseArray<String> array = null;
        if (result != null) {
            array = new SparseArray<>();
            try {
                JSONObject job = NBSJSONObjectInstrumentation.init(result);
                int status = job.optInt("result", 0);
                if (status == 1) {
                    String msg = job.optString("msg");
                    array.put(status, msg);
                } else {
                    String errorMsg = job.optString("errorMsg");
                    array.put(status, errorMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    protected void notifyResult(SparseArray<String> result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
        // Cleared after delivery, so a second notifyResult call reports nothing and the task no
        // longer references the caller.
        callback = null;
    }

    @Override
    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

}
