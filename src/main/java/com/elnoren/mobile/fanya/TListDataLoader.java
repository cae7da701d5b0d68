/*
 * Fetches a JSON answer off the main thread and turns it into a TListData of the element class
 * given to the constructor. No path throws to the caller: each failure returns a TListData whose
 * result flag is false.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.mobile.note.TListData;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.NetworkUtils;
import com.google.gson.internal.$Gson$Types;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.List;

/**
 * Loads one page of a list from the "url" of its arguments (with the optional "nameValuePairs"):
 * the answer's "data" as TListData of clazz. An answer that asks for a verification goes to the
 * ApiCallback and gives a failed result, as does an answer whose "result" is not 1.
 */
public class TListDataLoader<T> extends AsyncTaskLoader<TListData<T>> {

    private final String url;
    private final List<NameValuePair> nameValuePairs;
    private final Class clazz;
    private final boolean useCache;
    private final ChapterRemoteApi.ApiCallback callback;

    public TListDataLoader(Context context, Bundle args, Class clazz, boolean useCache, ChapterRemoteApi.ApiCallback callback) {
        super(context);
        url = args.getString("url");
        // Null when the arguments carry no parameter list, which selects the plain fetch below.
        nameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.clazz = clazz;
        this.useCache = useCache;
        this.callback = callback;
    }

    @Override
    public TListData<T> loadInBackground() {
        // One failure object, returned by every early exit; its message stays unset when the
        // answer is empty.
        TListData<T> failed = new TListData<T>();
        failed.setResult(false);
        try {
            String json = nameValuePairs == null ? NetworkUtils.fetch(url, useCache)
                    : NetworkUtils.fetchWithParams(url, nameValuePairs, useCache, false);
            if (json == null || json.trim().isEmpty()) {
                return failed;
            }
            JSONObject jsonObject = new JSONObject(json);
            // A true return means the callback took over, so the load ends as failed without a
            // message.
            if (ChapterRemoteApi.handleResult(jsonObject, getContext(), true, callback)) {
                return failed;
            }
            if (jsonObject.optInt("result", 0) != 1) {
                failed.setMsg(jsonObject.optString("errorMsg"));
                return failed;
            }
            // The parameterized type tells Gson the element class, so the list holds clazz objects
            // rather than untyped maps.
            TListData<T> data = GsonProvider.getGson().fromJson(jsonObject.optString("data"),
                    $Gson$Types.newParameterizedTypeWithOwner(null, TListData.class, clazz));
            data.setResult(true);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            // The message may be null for exceptions that carry none.
            failed.setMsg(e.getMessage());
            return failed;
        }
    }

    @Override
    protected void onStartLoading() {
        // Each start runs a fresh fetch; no earlier result is kept to redeliver.
        forceLoad();
    }
}
