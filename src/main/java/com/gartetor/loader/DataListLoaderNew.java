package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.to.TDataListNew;

/**
 * Loads args "url" (a form POST with the serializable "nameValuePairs" list) and reads the reply as
 * TDataListNew of clazz: {"result":1,"data":[..]} (EnvelopeLoader).
 */
public class DataListLoaderNew<T> extends EnvelopeLoader<TDataListNew<T>> {

    /**
     * needLogin is the flag the callers pass along; this loader requests the same way either way.
     */
    public DataListLoaderNew(Context context, Bundle args, Class<?> clazz, boolean needLogin) {
        super(context, args, null, TDataListNew.class, clazz);
    }
}
