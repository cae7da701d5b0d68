package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * What DataListLoader, DataListLoaderNew, MsgLoader and DepDataLoader share: they load args "url" (a form
 * POST with the serializable "nameValuePairs" list, a multipart POST of an entity when one is given) and
 * read the whole reply as their envelope (TData, TMsg, their lists) of the given class. A blank url, an
 * empty reply or a failed parse give result 0 with the reason in errorMsg, never null. Every start loads
 * again.
 */
public abstract class EnvelopeLoader<E> extends AsyncTaskLoader<E> {

    private final String url;
    private final List<NameValuePair> nameValuePairs;
    private final MultipartEntity entity;
    private final Type envelopeType;

    EnvelopeLoader(Context context, Bundle args, MultipartEntity entity, Class<?> envelope, Class<?> clazz) {
        super(context);
        this.url = args != null ? args.getString("url") : null;
        this.nameValuePairs = args != null ? (List<NameValuePair>) args.getSerializable("nameValuePairs") : null;
        this.entity = entity;
        this.envelopeType = DataParser.type(envelope, clazz);
    }

    @Override
    public E loadInBackground() {
        Result result = new LoaderHelper().load(getContext(), url, nameValuePairs, entity);
        E data = null;
        if (!StringUtils.isBlank(result.getRawData())) {
            try {
                data = GsonProvider.getGson().fromJson(result.getRawData(), envelopeType);
            } catch (Exception e) {
                e.printStackTrace();
                DataParser.processError(getContext(), result, e, null);
            }
        }
        if (data instanceof com.gartetor.to.TData) { // the raw reply, for the callers that read it themselves (getJson)
            ((com.gartetor.to.TData<?>) data).setJson(result.getRawData());
        }
        if (data != null) {
            return data;
        }
        JsonObject failed = new JsonObject();
        failed.addProperty("result", 0);
        failed.addProperty("errorMsg", result.getMessage());
        return GsonProvider.getGson().fromJson(failed, envelopeType);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
