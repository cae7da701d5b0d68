package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.gartetor.to.TDataList;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Loads args "url" (a form POST with the serializable "nameValuePairs" list) and reads the reply as
 * TDataList of clazz: {"result":1,"data":{"list":[..],"allCount":..}}. A blank url, an empty reply
 * or a failed parse give result 0 with the reason in errorMsg, never null. Every start loads again.
 */
public class DataListLoader<T> extends AsyncTaskLoader<TDataList<T>> {

    private final String url;
    private final List<NameValuePair> nameValuePairs;
    private final Class<?> clazz;

    /**
     * needLogin is the flag the callers pass along; this loader requests the same way either way.
     */
    public DataListLoader(Context context, Bundle args, Class<?> clazz, boolean needLogin) {
        super(context);
        this.url = args != null ? args.getString("url") : null;
        this.nameValuePairs = args != null ? (List<NameValuePair>) args.getSerializable("nameValuePairs") : null;
        this.clazz = clazz;
    }

    @Override
    public TDataList<T> loadInBackground() {
        Result result = new LoaderHelper().load(getContext(), url, nameValuePairs, null);
        TDataList<T> data = LoaderEnvelopes.parse(getContext(), result, DataParser.type(TDataList.class, clazz));
        if (data == null) {
            data = new TDataList<T>();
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
