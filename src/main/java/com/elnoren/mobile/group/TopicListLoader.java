package com.elnoren.mobile.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;

/**
 * Loads the url of the args ("url", else "apiUrl") and reads the answer as a TTopicDataList of
 * clazz. A failed request or parse gives result 0 with the reason in errorMsg, never null.
 * Every start loads again.
 */
public class TopicListLoader<T> extends AsyncTaskLoader<TTopicDataList<T>> {

    private final String url;
    private final Class<?> clazz;

    /**
     * needLogin is the flag the callers pass along; this loader requests the same way either way.
     */
    public TopicListLoader(Context context, Bundle args, Class<?> clazz, boolean needLogin) {
        super(context);
        String u = args == null ? null : args.getString("url");
        this.url = u != null ? u : (args == null ? null : args.getString("apiUrl"));
        this.clazz = clazz;
    }

    @Override
    public TTopicDataList<T> loadInBackground() {
        Result result = new LoaderHelper().load(getContext(), url);
        TTopicDataList<T> data = null;
        String reason = result.getMessage();
        try {
            data = GsonProvider.getGson().fromJson(result.getRawData(), DataParser.type(TTopicDataList.class, clazz));
        } catch (Exception e) {
            reason = ActivityUtils.getErrorMessage(getContext(), e);
            // falls through to the failure answer
        }
        if (data == null) {
            data = new TTopicDataList<T>();
            data.setResult(0);
            data.setErrorMsg(reason);
        }
        return data;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
