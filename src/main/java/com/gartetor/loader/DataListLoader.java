package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.to.TDataList;

/**
 * Loads args "url" (a form POST with the serializable "nameValuePairs" list) and reads the reply as
 * TDataList of clazz: {"result":1,"data":{"list":[..],"allCount":..}} (EnvelopeLoader).
 */
public class DataListLoader<T> extends EnvelopeLoader<TDataList<T>> {

    /**
     * needLogin is the flag the callers pass along; this loader requests the same way either way.
     */
    public DataListLoader(Context context, Bundle args, Class<?> clazz, boolean needLogin) {
        super(context, args, null, TDataList.class, clazz);
    }
}
