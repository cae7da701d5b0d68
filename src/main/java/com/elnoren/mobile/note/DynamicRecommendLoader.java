/*
 * A deprecated AsyncTaskLoader that fetches recommended dynamic content over HTTP and parses the
 * JSON into a TDynamicRecommendData whose element type is supplied at construction. It picks a
 * form POST, a multipart POST or a GET, turns every failure into an error result with result 0,
 * and caches the raw response only for the first page. Unlike the list loader, a successful result
 * may carry null data or a null list, so callers must check both. It takes its Gson from the
 * mobile common json provider.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.json.GsonProvider;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.note.cache.DynamicCache;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

@Deprecated
@NBSInstrumented
public class DynamicRecommendLoader<T> extends AsyncTaskLoader {
    protected Context context;

    protected String url;

    /**
     * Comes from the Bundle in every constructor and, when non-null, wins over multipartBody.
     */
    protected List<NameValuePair> nameValuePairs;

    protected MultipartEntity multipartBody;

    protected boolean encrypted;

    /**
     * Only the third constructor sets this, and only the form POST path uses it.
     */
    protected boolean sign;

    private Class dataClass;

    /**
     * Retained so the cache keys page, type, groupId and puids can be read once the response is
     * parsed.
     */
    private Bundle args;

    @Override
    public Object loadInBackground() {
        return loadData();
    }

    public DynamicRecommendLoader(Context context, Bundle args, Class dataType, boolean encrypted) {
        super(context);
        this.context = context;
        this.url = args.getString("url");
        this.nameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.dataClass = dataType;
        this.encrypted = encrypted;
        this.args = args;
    }

    /**
     * A multipart body supplied here is ignored when the Bundle also carries nameValuePairs.
     */
    public DynamicRecommendLoader(Context context,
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

    public DynamicRecommendLoader(Context context,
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

    public TDynamicRecommendData<T> loadData() {
        TDynamicRecommendData<T> result = null;
        try {
            if (StringUtils.isEmpty(url)) {
                result = buildErrorResult(context, null,
                        context.getString(R.string.exception_url_is_empty));
            } else {
                // The request kind is chosen in order: a signed form POST when pairs exist, a
                // multipart POST when a body exists, otherwise a GET.
                String data = nameValuePairs != null ?
                        NetworkUtils.httpPost(url, nameValuePairs, encrypted, sign)
                        : multipartBody != null ?
                        NetworkUtils.httpPostMultipart(url, multipartBody, encrypted)
                        : NetworkUtils.httpGet(url, encrypted);
                if (StringUtils.isEmpty(data)) {
                    result = buildErrorResult(context, null,
                            context.getString(R.string.exception_data_get_error));
                } else {
                    // Gives Gson TDynamicRecommendData<dataClass>, so the nested elements are
                    // built as dataClass objects.
                    ParameterizedType classType = parameterizedTypeOf(TDynamicRecommendData.class, dataClass);
                    com.google.gson.Gson gson = GsonProvider.getGson();
                    result = (TDynamicRecommendData<T>) (!(gson instanceof Gson) ? gson.fromJson(data, classType) : NBSGsonInstrumentation.fromJson(gson, data, classType));
                    //更新缓存
                    int page = args.getInt("page", -1);
                    int type = args.getInt("type", -1);
                    // groupId defaults to an empty string, which the blank check below then
                    // rejects.
                    String groupId = args.getString("groupId", "");
                    String showAccounts = args.getString("puids");
                    // Caching is limited to the first page with a known type, a non-blank groupId
                    // and non-blank puids. getData() and its list are checked first because either
                    // can be null here.
                    if (result.getData() != null && page == 1 && type != -1 && result.getData().getList() != null && !result.getData().getList().isEmpty() && !StringUtils.isBlank(groupId) && !StringUtils.isBlank(showAccounts)) {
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
     * Sets result to 0 to mark failure. The exception's message is preferred, and msg is used only
     * when no exception is passed.
     */
    protected TDynamicRecommendData<T> buildErrorResult(Context context, Exception e, String msg) {
        TDynamicRecommendData<T> result = new TDynamicRecommendData<T>();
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
        // Starts a new load on every start, so the request is re-sent each time the loader is
        // started.
        forceLoad();
    }

    /**
     * An anonymous ParameterizedType whose owner type is null, which suits top-level classes such
     * as the result wrapper. The argument array is returned without copying.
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
