/*
 * Background task that sends one request to a URL, with any name-value parameters added as a query
 * string, and parses the answer into a TFriendDataList of ContactPersonInfo. Every failure comes
 * back as a result of 0 with an error message: an empty URL, a status code other than 1, an
 * unparseable body or an exception. The listener gets onPreExecute first, then, when no exception
 * occurred, the result through onUpdateProgress on the background thread, and the same result
 * again through onPostExecute.
 */
package com.elnoren.study.contacts;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.mobile.util.ResponseParser;
import com.elnoren.study.contacts.bean.TFriendDataList;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class FriendListTask extends AsyncTask<String, Void, TFriendDataList> {

    private Context context;
    private TaskCallback listener;

    private String url;
    private List<NameValuePair> params;
    private boolean forceRefresh;
    private boolean cacheEnabled;

    /**
     * Shorter constructors pass null for params and listener and false for cacheEnabled and
     * forceRefresh.
     */
    public FriendListTask(Context context, String url) {
        this(context, url, null);
    }

    public FriendListTask(Context context, String url, TaskCallback listener) {
        this(context, url, null, listener);
    }

    public FriendListTask(Context context, String url, List<NameValuePair> params, TaskCallback listener) {
        this(context, url, params, false, listener);
    }

    public FriendListTask(Context context, String url, List<NameValuePair> params, boolean cacheEnabled, TaskCallback listener) {
        this(context, url, params, cacheEnabled, false, listener);
    }

    public FriendListTask(Context context, String url, List<NameValuePair> params, boolean cacheEnabled, boolean forceRefresh, TaskCallback listener) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.cacheEnabled = cacheEnabled;
        this.forceRefresh = forceRefresh;
        this.listener = listener;
    }


    /**
     * Builds a {@code ParameterizedType} with the given raw type and type arguments and no owner type.
     */
    static ParameterizedType parameterizedType(
            final Class<?> rawType, final Type... typeArguments) {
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

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (listener != null) {
            listener.onUpdateProgress(values);
        }
    }

    @Override
    protected void onPostExecute(TFriendDataList result) {
        deliverResult(result);
    }

    protected void deliverResult(TFriendDataList result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }


    @Override
    protected TFriendDataList doInBackground(String... params) {
        TFriendDataList result = null;
        try {
            if (CoreStringUtils.isEmpty(url)) {
                // An empty URL returns an error result before any request is made.
                return buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
            }

            // The task's params, when given, go into the request's query.
            String query = NetworkUtils.formatParams(this.params);
            // A "?" starts the query unless the URL already has one: url "list?a=1" with query
            // "b=2" becomes "list?a=1&b=2", and an empty query leaves the URL unchanged.
            result = NetworkUtils.request(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, false,
                    new NetworkUtils.ResponseHandler<TFriendDataList>() {
                        @Override
                        public TFriendDataList handleResponse(int statusCode, HttpEntity entity) {
                            TFriendDataList data = null;
                            // Only status code 1 leads to parsing; any other code gives null,
                            // which becomes the JSON-syntax error result below.
                            if (statusCode == 1) {
                                data = parseResponse(entity);
                            }
                            return data;
                        }
                    });
            if (result == null) {
                result = buildErrorResult(context, null, context.getString(R.string.exception_json_syntax));
            }

            // This runs on the background thread, and an exception above skips it.
            if (listener != null) {
                listener.onUpdateProgress(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = buildErrorResult(context, e, null);
        }
        return result;
    }

    /**
     * A null parse result becomes the JSON-syntax error result, so this method never returns null.
     */
    private TFriendDataList parseResponse(HttpEntity entity) {
        TFriendDataList result = ResponseParser.parse(entity,
                TFriendDataList.class,
                ContactPersonInfo.class);

        if (result == null) {
            result = buildErrorResult(context, null, context.getString(R.string.exception_json_syntax));
        }

        return result;
    }

    /**
     * Result 0 marks the failure; when an exception is given, its message is used instead of msg.
     */
    private TFriendDataList buildErrorResult(Context context, Exception e, String msg) {
        TFriendDataList tDataList = new TFriendDataList();
        tDataList.setResult(0);
        if (e != null) {
            tDataList.setErrorMsg(ActivityUtils.getExceptionMessage(context, e));
        } else {
            tDataList.setErrorMsg(msg);
        }

        return tDataList;
    }

}
