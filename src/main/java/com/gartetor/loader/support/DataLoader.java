package com.gartetor.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Loader of one request. args holds "apiUrl" and, for a form POST, a serializable
 * "parameters" list of NameValuePair; a multipart entity makes it a multipart POST. On the loader
 * thread the response text goes into the Result's raw data and the OnCompleteListener parses it
 * in place (status, message, data). An OnLoadingListener replaces the request altogether: it fills
 * the Result itself. Every start loads again.
 */
public class DataLoader extends AsyncTaskLoader<Result> {

    private final String apiUrl;
    private final List<NameValuePair> parameters;
    private final MultipartEntity entity;
    private OnCompleteListener onCompleteListener;
    private OnLoadingListener onLoadingListener;

    public DataLoader(Context context, Bundle args) {
        this(context, args, null);
    }

    public DataLoader(Context context, Bundle args, MultipartEntity entity) {
        super(context);
        this.apiUrl = args != null ? args.getString("apiUrl") : null;
        this.parameters = args != null ? (List<NameValuePair>) args.getSerializable("parameters") : null;
        this.entity = entity;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        this.onLoadingListener = listener;
    }

    @Override
    public Result loadInBackground() {
        if (onLoadingListener != null) {
            Result result = new Result();
            onLoadingListener.onLoadingInBackground(this, result);
            return result;
        }
        Result result = new LoaderHelper().load(getContext(), apiUrl, parameters, entity);
        // Only a reply with text is handed on; the listener's parsers read the raw data.
        if (onCompleteListener != null && !StringUtils.isBlank(result.getRawData())) {
            onCompleteListener.onCompleteInBackground(getContext(), getId(), result);
        }
        return result;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * Called on the loader thread with the fetched Result, before it reaches onLoadFinished.
     */
    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, int id, Result result);
    }

    /**
     * Does the loader's work itself on the loader thread, filling the Result, instead of a request.
     */
    public interface OnLoadingListener {
        void onLoadingInBackground(DataLoader loader, Result result);
    }
}
