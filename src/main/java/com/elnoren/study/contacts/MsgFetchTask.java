/*
 * Fetches a URL off the main thread and turns the response into a TMsg<String> for a TaskCallback.
 * doInBackground passes its arguments to requestData, which calls NetworkUtils, and AsyncTask then
 * hands the returned string to onPostExecute on the main thread. There deliverResult parses the
 * string with Gson, passes the result to the callback and logs the raw text. onPreExecute and
 * onProgressUpdate forward to the same callback, which is optional and must be set through
 * setCallback before execute for it to see every stage.
 */
package com.elnoren.study.contacts;

import android.os.AsyncTask;

import com.elnoren.video.log.AppLog;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

@NBSInstrumented
public class MsgFetchTask extends AsyncTask<Object, Integer, String> {

    private TaskCallback callback = null;

    @Override
    protected String doInBackground(Object... params) {
        return requestData(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        notifyProgress(values);
    }

    @Override
    protected void onPreExecute() {
        if (this.callback != null) {
            this.callback.onPreExecute();
        }
    }

    /**
     * params[0] is the URL, read with toString. Exactly one argument means a plain request, any
     * second argument is cast to List and passed along, and arguments past the second are ignored.
     */
    protected String requestData(Object... params) {
        String url = params[0].toString();
        if (params.length == 1) {
            return NetworkUtils.request(url);
        } else {
            return NetworkUtils.request(url, (List) params[1]);
        }
    }

    /**
     * Only the first progress value reaches the callback.
     */
    protected void notifyProgress(Integer... values) {
        if (this.callback != null) {
            this.callback.onUpdateProgress(values[0]);
        }
    }

    protected void deliverResult(String result) {
        Gson gson = GsonProvider.getGson();
        // Parses before the callback runs. An empty result or invalid JSON gives a null tMsg.
        TMsg<String> tMsg = null;
        try {
            tMsg = NBSGsonInstrumentation.fromJson(gson, result, parameterizedType(TMsg.class, String.class));
        } catch (JsonParseException e) {
            tMsg = null;
        }
        // The callback receives null whenever parsing failed, so it has to handle a missing
        // message.
        if (this.callback != null) {
            this.callback.onPostExecute(tMsg);
        }
        if (StringUtils.isEmpty(result)) {
            AppLog.log("结果异常");
        } else {
            AppLog.log(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Gson needs the full generic type to build TMsg<String>, which TMsg.class alone cannot
     * express. This anonymous type reports raw as its raw type, args as its type arguments and no
     * owner.
     */
    static ParameterizedType parameterizedType(final Class<?> raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }
            public Type[] getActualTypeArguments() {
                return args;
            }
            public Type getOwnerType() {
                return null;
            }
        };
    }


    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }
}
