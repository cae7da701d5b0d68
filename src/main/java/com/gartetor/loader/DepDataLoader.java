package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.to.TData;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Loads args "url" (a form POST with the serializable "nameValuePairs" list) and reads the reply as
 * TData of clazz: {"result":1,"msg":..,"errorMsg":..,"data":..} (EnvelopeLoader).
 */
public class DepDataLoader<T> extends EnvelopeLoader<TData<T>> {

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
        super(context, args, entity, TData.class, clazz);
    }
}
