/*
 * Runs one HTTP request on a loader thread and turns the JSON reply into a MessageTDataList. The
 * constructors pull the url and the form pairs out of the Bundle; loadInBackground then picks form
 * POST, multipart POST or GET, parses the body and fills in empty data and list. Every failure,
 * whether empty url, empty reply or any exception, comes back as a result with result 0 and an
 * error message rather than being thrown, so callers check the result code instead of catching.
 */
package com.elnoren.mobile.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.R;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Bundle 参数：url、nameValuePairs
 */
@NBSInstrumented
public class MessageDataLoader extends AsyncTaskLoader {

    protected String url;
    protected List<NameValuePair> nameValuePairs;
    private Class responseClass;
    protected Context context;
    protected boolean needLogin;
    protected boolean useCache;
    protected MultipartEntity multipartEntity;

    /**
     * params must not be null; a Bundle without "url" leaves url null, which loadData reports as
     * an error.
     */
    public MessageDataLoader(Context context,
                             Bundle params,
                             Class responseClass,
                             boolean needLogin) {
        super(context);
        this.context = context;
        url = params.getString("url");
        nameValuePairs = (List<NameValuePair>) params.getSerializable("nameValuePairs");
        this.responseClass = responseClass;
        this.needLogin = needLogin;
    }

    /**
     * The multipart body is used only when the Bundle holds no nameValuePairs.
     */
    public MessageDataLoader(Context context, Bundle params, MultipartEntity mpe,
                             Class responseClass,
                             boolean needLogin) {
        super(context);
        this.context = context;
        url = params.getString("url");
        nameValuePairs = (List<NameValuePair>) params.getSerializable("nameValuePairs");
        multipartEntity = mpe;
        this.responseClass = responseClass;
        this.needLogin = needLogin;
    }

    /**
     * The only constructor that can turn on useCache, which only the form request uses.
     */
    public MessageDataLoader(Context context,
                             Bundle params,
                             Class classof,
                             boolean needLogin,
                             boolean useCache) {
        super(context);
        this.context = context;
        url = params.getString("url");
        nameValuePairs = (List<NameValuePair>) params.getSerializable("nameValuePairs");
        responseClass = classof;
        this.needLogin = needLogin;
        this.useCache = useCache;
    }

    @Override
    public Object loadInBackground() {
        return loadData();
    }

    public MessageTDataList loadData() {
        MessageTDataList result;
        try {
            if (StringUtils.isEmpty(url)) {
                return buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
            }
            String response;
            // Form pairs take precedence: when both pairs and a multipart body are present, the
            // multipart body is never sent.
            if (nameValuePairs != null) {
                response = NetworkUtils.request(url, nameValuePairs, needLogin, useCache);
            } else if (multipartEntity != null) {
                response = NetworkUtils.request(url, multipartEntity, needLogin);
            } else {
                response = NetworkUtils.get(url, needLogin);
            }
            // An empty body is reported as a data error instead of being parsed.
            if (StringUtils.isEmpty(response)) {
                return buildErrorResult(context, null, context.getString(R.string.exception_data_get_error));
            }
            Gson gson = GsonProvider.getGson();
            // For any non-null gson the instrumented fromJson branch runs; both branches parse the
            // whole body as MessageTDataList.
            result = (!(gson instanceof Gson) ? gson.fromJson(response, MessageTDataList.class) : NBSGsonInstrumentation.fromJson(gson, response, MessageTDataList.class));
            // Replacing a missing data object and a missing list with empty ones lets callers
            // iterate getData().getList() without null checks.
            if (result.getData() == null) {
                result.setData(new MessageTList());
            }
            if (result.getData().getList() == null) {
                result.getData().setList(new ArrayList<>());
            }
        } catch (Exception ex) {
            // Any exception here, including a null parse result being dereferenced, becomes an
            // error result.
            ex.printStackTrace();
            result = buildErrorResult(context, ex, null);
        }
        return result;
    }

    /**
     * result 0 marks failure; an exception's message takes precedence over msg.
     */
    protected MessageTDataList buildErrorResult(Context context, Exception ex, String msg) {
        MessageTDataList result = new MessageTDataList();
        result.setResult(0);
        if (ex != null) {
            result.setErrorMsg(ActivityUtils.getExceptionMessage(context, ex));
        } else {
            result.setErrorMsg(msg);
        }
        return result;
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // Forcing a load on every start means each start sends a new request and no earlier result
        // is reused.
        forceLoad();
    }

    /**
     * Builds a Type such as List<String> from List.class and String.class, with no owner type, for
     * use with Gson's fromJson(String, Type). The varargs array is returned as is.
     */
    static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
