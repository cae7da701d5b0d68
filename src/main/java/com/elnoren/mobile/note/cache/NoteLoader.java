/*
 * Fetches a cached feed page on a pool thread and turns it back into a typed object. load runs
 * listener.onPreExecute on the main thread and reads the raw JSON from DynamicCache in
 * doInBackground. It then parses that JSON with parse and passes the result, or null, to
 * listener.onPostExecute back on the main thread. The class is a process-wide singleton holding
 * only the application context.
 */
package com.elnoren.mobile.note.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.DynamicListLoader;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.AsyncTaskListener;

import java.lang.reflect.Type;

/**
 * Reads a feed page that the feed loaders cached (DynamicCache) for the given type, group, puids
 * and page, off the main thread, and hands the listener the parsed TDataDynamicList, or null when
 * nothing is cached or the cached text does not parse.
 */
public class NoteLoader {

    private static NoteLoader instance;

    private final Context context;

    private NoteLoader(Context context) {
        this.context = context;
    }

    public static synchronized NoteLoader getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's means the singleton does
            // not keep an Activity alive.
            instance = new NoteLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The parameter order here puts puids before page, unlike getCachedDynamic; the call below
     * passes them in the order that method expects.
     */
    public void load(final int type, final String groupId, final String puids, final int page, final AsyncTaskListener listener) {
        // Running on THREAD_POOL_EXECUTOR lets several loads run at once instead of queuing behind
        // other AsyncTasks on the default serial executor.
        new AsyncTask<Void, Void, TDataDynamicList<DynamicDataInfo>>() {
            @Override
            protected void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }

            @Override
            protected TDataDynamicList<DynamicDataInfo> doInBackground(Void... params) {
                String json = DynamicCache.getInstance(context).getCachedDynamic(type, groupId, page, puids);
                return parse(json);
            }

            @Override
            protected void onPostExecute(TDataDynamicList<DynamicDataInfo> result) {
                if (listener != null) {
                    listener.onPostExecute(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static TDataDynamicList<DynamicDataInfo> parse(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // The parameterized type is needed because TDataDynamicList.class alone loses the
            // element type to erasure, and Gson would then build the list items as maps.
            Type type = DynamicListLoader.parameterizedTypeOf(TDataDynamicList.class, DynamicDataInfo.class);
            TDataDynamicList<DynamicDataInfo> data = GsonProvider.getGson().fromJson(json, type);
            // A response missing its data or list counts as nothing cached, so listeners only have
            // to check for null.
            if (data == null || data.getData() == null || data.getData().getList() == null) {
                return null;
            }
            return data;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
