/*
 * Loads a list for a URL on a loader thread and returns it as TListData<T>. The response must be a
 * wrapper object with result, errorMsg and data. result is checked first, and only data is parsed
 * into TListData of the given class. A missing URL, an empty body, a zero result or any exception
 * yields TListData with result false and a message. A successful list gets result true set
 * explicitly, because the flag lives in the wrapper and not in data.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.mobile.R;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

@NBSInstrumented
public class TListDataLoader<T> extends AsyncTaskLoader<TListData<T>> {
    private String url;
    private List<NameValuePair> nameValuePairs;
    private Class clazz;
    private boolean useCache;
    private Context context;
    /**
     * Passed to fetchWithParams only. It stays false when the four-argument constructor is used.
     */
    private boolean requestFlag;

    public TListDataLoader(Context context, Bundle args, Class clazz,
                           boolean useCache) {
        super(context);
        this.context = context;
        url = args.getString("url");
        nameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.clazz = clazz;
        this.useCache = useCache;
    }

    public TListDataLoader(Context context, Bundle args, Class clazz,
                           boolean useCache, boolean requestFlag) {
        super(context);
        this.context = context;
        url = args.getString("url");
        nameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.clazz = clazz;
        this.useCache = useCache;
        this.requestFlag = requestFlag;
    }

    @Override
    public TListData<T> loadInBackground() {
        return loadList();
    }

    public TListData<T> loadList() {
        try {
            if (CoreStringUtils.isEmpty(url)) {
                return buildErrorData(context, null, context.getString(R.string.exception_url_is_empty));
            }

            String json = null;
            // Parameters from the Bundle switch the request to fetchWithParams. A null list means
            // a fetch by URL alone.
            if (nameValuePairs == null) {    // 只用url访问
                json = NetworkUtils.fetch(url, useCache);
            } else {
                json = NetworkUtils.fetchWithParams(url, nameValuePairs, useCache, requestFlag);
            }

            if (CoreStringUtils.isEmpty(json)) {
                return buildErrorData(context, null, context.getString(R.string.exception_data_is_empty));
            }

            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            // A missing result counts as 0. errorMsg falls back to an empty string when absent.
            if (jsonObject.optInt("result", 0) == 0) {
                return buildErrorData(context, null, jsonObject.optString("errorMsg"));
            }

            ParameterizedType parameterizedType = parameterizedType(TListData.class, clazz);

            TListData<T> tListData = null;
            Gson obj = GsonProvider.getGson();
            // optString gives the text form of the nested data value. An absent data value gives
            // an empty string, which Gson parses to null and then setResult throws. That exception
            // is caught below.
            String a = jsonObject.optString("data");
            tListData =  (TListData<T>) (!(obj instanceof Gson) ? obj.fromJson(a, parameterizedType) : NBSGsonInstrumentation.fromJson(obj, a, parameterizedType));
            // The wrapper's result is not part of data, so success must be set here.
            tListData.setResult(true);
            return tListData;

        } catch (Exception e) {
            e.printStackTrace();
            return buildErrorData(context, e, null);

        }
    }

    /**
     * The exception message takes priority. msg is used only when e is null.
     */
    private TListData<T> buildErrorData(Context context, Exception e, String msg) {
        TListData<T> tListData = new TListData<T>();
        tListData.setResult(false);
        if (e != null) {
            tListData.setMsg(ActivityUtils.getErrorMessage(context, e));
        } else {
            tListData.setMsg(msg);
        }
        return tListData;
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a new load instead of reusing an earlier result.
        forceLoad();
    }

    /**
     * Builds TListData<clazz> for Gson, with a null owner type.
     */
    static ParameterizedType parameterizedType(final Class raw, final Type... args) {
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
}
