package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.to.TMsg;

/**
 * Loads args "url" (a form POST with the serializable "nameValuePairs" list) and reads the reply as
 * TMsg of clazz: {"result":1,"msg":..,"errorMsg":..} (EnvelopeLoader).
 */
public class MsgLoader<T> extends EnvelopeLoader<TMsg<T>> {

    /**
     * needLogin is the flag the callers pass along; this loader requests the same way either way.
     */
    public MsgLoader(Context context, Bundle args, Class<?> clazz, boolean needLogin) {
        super(context, args, null, TMsg.class, clazz);
    }
}
