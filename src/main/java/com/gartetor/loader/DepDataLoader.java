package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.gartetor.to.TData;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Loads args "url" (a form POST with the serializable "nameValuePairs" list) and reads the reply as
 * TData of clazz: {"result":1,"msg":..,"errorMsg":..,"data":..}. A blank url, an empty reply or a
 * failed parse give result 0 with the reason in errorMsg, never null. Every start loads again.
 */
public class DepDataLoader<T> extends AsyncTaskLoader<TData<T>> {

    private final String url;
    private final List<NameValuePair> nameValuePairs;
    private final Class<?> clazz;
    private final MultipartEntity entity;

    /**
     * needLogin is the flag the callers pass along; this loader requests the same way either way.
     */
    public DepDataLoader(Context context, Bundle args, Class<?> clazz, boolean needLogin) {
        this(context, args, null, clazz, needLogin);
    }

    /**
     * With an entity the request is a multipart POST of it.
     */
    public DepDataLoader(Context context, Bundle args, MultipartEntity entity, Class<?> clazz, boolean needLogin) {
        super(context);
        this.url = args != null ? args.getString("url") : null;
        this.nameValuePairs = args != null ? (List<NameValuePair>) args.getSerializable("nameValuePairs") : null;
        this.clazz = clazz;
        this.entity = entity;
    }

    @Override
    public TData<T> loadInBackground() {
        Result result = new LoaderHelper().load(getContext(), url, nameValuePairs, entity);
        TData<T> data = LoaderEnvelopes.parse(getContext(), result, DataParser.type(TData.class, clazz));
        if (data == null) {
            data = new TData<T>();
            data.setResult(0);
            data.setErrorMsg(result.getMessage());
        }
        return data;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
