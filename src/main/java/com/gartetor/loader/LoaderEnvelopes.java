package com.gartetor.loader;

import android.content.Context;

import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Reads a fetched Result's raw reply as a whole envelope type (TData, TMsg... of a class).
 */
final class LoaderEnvelopes {

    private LoaderEnvelopes() {
    }

    /**
     * Returns null when there is no reply or it is not the expected JSON; the Result's message
     * then says why.
     */
    static <E> E parse(Context context, Result result, Type envelopeType) {
        if (StringUtils3.isBlank(result.getRawData())) {
            return null;
        }
        try {
            Gson gson = GsonProvider.getGson();
            return gson.fromJson(result.getRawData(), envelopeType);
        } catch (Exception e) {
            e.printStackTrace();
            DataParser.processError(context, result, e, null);
            return null;
        }
    }
}
