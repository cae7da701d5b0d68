/*
 * A deprecated AsyncTaskLoader that fetches one page of a dynamic list over HTTP and parses the
 * JSON into a TDataDynamicList whose element type is supplied at construction. The request
 * settings come from the Bundle and the constructor arguments, while page, type, groupId and puids
 * stay in the Bundle and are read after parsing. Every failure path returns an error result with
 * result 0 instead of throwing. The data and its list are never null in a successful result, and
 * the raw response is cached when the paging keys are present and the puids match the signed-in
 * account.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.cache.DynamicCache;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.to.TDynamicList;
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

@Deprecated
@NBSInstrumented
public class DynamicListLoader<T> extends AsyncTaskLoader {
    protected Context context;

    protected String url;

    /**
     * Read from the Bundle by every constructor; when present it takes precedence over
     * multipartBody in loadData.
     */
    protected List<NameValuePair> nameValuePairs;

    protected MultipartEntity multipartBody;

    /**
     * Set by all three constructors, while sign is set only by the third and otherwise stays
     * false.
     */
    protected boolean encrypted;

    protected boolean sign;

    /**
     * Element class used as the type argument when building the parse type.
     */
    private Class dataClass;

    /**
     * Kept so loadData can read the caching keys after the response arrives.
     */
    private Bundle args;

    @Override
    public Object loadInBackground() {
        return loadData();
    }

    public DynamicListLoader(Context context, Bundle args, Class dataType, boolean encrypted) {
        super(context);
        this.context = context;
        this.url = args.getString("url");
        this.nameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.dataClass = dataType;
        this.encrypted = encrypted;
        this.args = args;
    }

    /**
     * The Bundle's nameValuePairs are still read here, so the multipart body is sent only when the
     * Bundle holds none.
     */
    public DynamicListLoader(Context context,
                             Bundle args, MultipartEntity multipartEntity, Class dataType,
                             boolean encrypted) {
        super(context);
        this.context = context;
        this.url = args.getString("url");
        this.nameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.multipartBody = multipartEntity;
        this.dataClass = dataType;
        this.encrypted = encrypted;
        this.args = args;
    }

    public DynamicListLoader(Context context,
                             Bundle args, Class dataType,
                             boolean encrypted, boolean sign) {
        super(context);
        this.context = context;
        this.url = args.getString("url");
        this.nameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.dataClass = dataType;
        this.encrypted = encrypted;
        this.sign = sign;
        this.args = args;
    }

    public TDataDynamicList<T> loadData() {
        TDataDynamicList<T> result = null;
        try {
            if (StringUtils.isEmpty(url)) {
                result = buildErrorResult(context, null,
                        context.getString(R.string.exception_url_is_empty));
            } else {
                // Picks the request kind in a fixed order: a form POST (the only kind that passes
                // sign) if nameValuePairs is set, then a multipart POST, then a GET.
                String data = nameValuePairs != null ?
                        NetworkUtils.httpPost(url, nameValuePairs, encrypted, sign)
                        : multipartBody != null ?
                        NetworkUtils.httpPostMultipart(url, multipartBody, encrypted)
                        : NetworkUtils.httpGet(url, encrypted);
                if (StringUtils.isEmpty(data)) {
                    result = buildErrorResult(context, null,
                            context.getString(R.string.exception_data_get_error));
                } else {
                    // Wraps the raw class as TDataDynamicList<dataClass> so Gson binds list
                    // elements to the real element type rather than the erased T.
                    ParameterizedType classType = parameterizedTypeOf(TDataDynamicList.class, dataClass);
                    com.google.gson.Gson gson = GsonProvider.getGson();
                    result = (TDataDynamicList<T>) (!(gson instanceof Gson) ? gson.fromJson(data, classType) : NBSGsonInstrumentation.fromJson(gson, data, classType));
                    // Null data or a null list is replaced with empty instances, so callers can
                    // iterate without null checks.
                    if (result.getData() == null) {
                        result.setData(new TDynamicList<T>());
                    }
                    if (result.getData().getList() == null) {
                        result.getData().setList(new ArrayList<T>());
                    }
                    //更新缓存
                    int page = args.getInt("page", -1);
                    int type = args.getInt("type", -1);
                    String groupId = args.getString("groupId");
                    String showAccounts = args.getString("puids");
                    String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                    // Caches only when both paging keys are present, the list is non-empty and the
                    // requested puids equal the current account's puid. For example, page 2 and
                    // type 1 with ten items for the signed-in user is cached, but the same page
                    // requested for another puid is not. groupId may be null here.
                    if (page != -1 && type != -1 && !result.getData().getList().isEmpty() && StringUtils.isEqual(puid, showAccounts)) {
                        DynamicCache.getInstance(context).cacheDynamic(type, groupId, page, showAccounts, data);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = buildErrorResult(context, e, null);
        }
        return result;
    }

    /**
     * Marks failure with result 0. The message comes from the exception when one is given,
     * otherwise from msg.
     */
    protected TDataDynamicList<T> buildErrorResult(Context context, Exception e, String msg) {
        TDataDynamicList<T> result = new TDataDynamicList<T>();
        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(ActivityUtils.getExceptionMessage(context, e));
        } else {
            result.setErrorMsg(msg);
        }
        return result;
    }

    @Override
    protected void onStartLoading() {
        // Forces a fresh load every time the loader starts, because no earlier result is kept for
        // redelivery.
        forceLoad();
    }

    /**
     * Builds a minimal ParameterizedType with no owner type, returning the given raw type and
     * argument array as is. This is enough for Gson to resolve a top-level generic class.
     */
    public static ParameterizedType parameterizedTypeOf(
            final Class<?> rawType, final Type... typeArguments) {
        ParameterizedType type = new ParameterizedType() {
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
        return type;
    }
}
