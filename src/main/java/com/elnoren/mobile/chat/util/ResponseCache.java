/*
 * Memoises Gson parsing: each entry pairs a JSON string and target class with the parsed object,
 * so repeated requests reuse one result. fetchSync parses on the calling thread. fetchAsync
 * returns a hit at once, or parses on a small shared executor and delivers the value through a
 * callback. When 1000 entries are reached, the oldest-added ones are dropped in a block.
 */
package com.elnoren.mobile.chat.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.common.ExecutorFactory;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallback;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

@NBSInstrumented
public class ResponseCache {

    private static ResponseCache instance;
    /**
     * Synchronized list; the scans below also lock it explicitly, because index-based iteration
     * spans many calls.
     */
    private List<CacheEntry> cache;
    private static Executor executor= ExecutorFactory.newExecutor(2,3,5);

    private ResponseCache(){
        cache = Collections.synchronizedList(new ArrayList<CacheEntry>());
    }

    public static ResponseCache getInstance(){
        if (instance == null) {
            instance = new ResponseCache();
        }
        return instance;
    }

    /**
     * A hit with a value returns at once. A matching entry whose value is still null, added but
     * not yet filled, is reused and parsed again rather than duplicated. Matching uses exact Class
     * identity and TextUtils.equals on the text.
     */
    public <T> T fetchSync(String json, Class<T> cls){
        CacheEntry entry = null;
        synchronized (cache) {
            for (int i = 0; i < cache.size(); i++) {
                CacheEntry cached = cache.get(i);
                if (cls == cached.type && TextUtils.equals(json, cached.key)) {
                    cached.lastAccess = System.currentTimeMillis();
                    if(cached.value != null) {
                        return (T)cached.value;
                    } else {
                        entry = cached;
                        break;
                    }
                }
            }
        }

        // Trimming happens before the new entry is added, so the new entry is never among those
        // removed by this trim.
        trimCacheIfFull();
        if (entry == null) {
            entry = new CacheEntry<T>();
            entry.key = json;
            entry.type = cls;
            entry.lastAccess = System.currentTimeMillis();
            cache.add(entry);
        }

        Gson gson = GsonProvider.getGson();
        // Parsing runs outside the lock, so two threads asking for the same uncached text may both
        // parse; the later write wins.
        T result = !(gson instanceof Gson) ? gson.fromJson(json, cls) : NBSGsonInstrumentation.fromJson(gson, json, cls);
        entry.value = result;
        return result;
    }

    /**
     * Returns the cached value on a hit, without calling the callback. On a miss it returns null
     * at once, then calls the callback on the main thread with the parsed value, or not at all if
     * parsing gives null. Callers must handle both paths.
     */
    public <T> T fetchAsync(final String json, final Class<T> cls, final TaskCallback callback) {
        synchronized (cache) {
            for (int i = 0; i < cache.size(); i++) {
                CacheEntry cached = cache.get(i);
                if (cached != null && cached.value != null && cls == cached.type && TextUtils.equals(json, cached.key)) {
                    cached.lastAccess = System.currentTimeMillis();
                    return (T)cached.value;
                }
            }
        }
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadEntry();
            }

            @Override
            protected void onPostExecute(Object o) {
                cacheResult((CacheEntry) o);
            }

            protected CacheEntry loadEntry(Void... params) {
                trimCacheIfFull();
                CacheEntry entry = new CacheEntry<T>();
                entry.key = json;
                entry.type = cls;
                entry.lastAccess = System.currentTimeMillis();
                // The entry is in the list before it has a value, and fetchSync treats it as a
                // reusable empty slot.
                cache.add(entry);
                Gson gson = GsonProvider.getGson();
                T result = !(gson instanceof Gson) ? gson.fromJson(json, cls) : NBSGsonInstrumentation.fromJson(gson, json, cls);
                entry.value = result;
                return entry;
            }

            protected void cacheResult(CacheEntry entry) {
                if (callback != null && entry != null && entry.value != null) {
                    callback.onPostExecute(entry.value);
                }
            }
        }.executeOnExecutor(executor);
        return null;
    }

    public synchronized void clearCache(){
        cache.clear();
    }

    private void trimCacheIfFull() {
        // At 1000 entries, evictOldest removes 201 from the front, leaving 799.
        if (cache.size() >= 1000) {
            evictOldest();
        }
    }

    private void evictOldest() {
        // count++ <= 200 passes for counts 0 through 200, giving 201 removals. Entries go in
        // insertion order, and lastAccess plays no part.
        int count = 0;
        synchronized (this){
            while (!cache.isEmpty() && (count ++) <= 200) {
                cache.remove(0);
            }
        }
    }

    /**
     * key and type identify an entry; value stays null until parsing finishes; lastAccess is
     * refreshed on every hit.
     */
    private class CacheEntry<T> {

        private String key;
        private T value;
        private Class<T> type;
        private long lastAccess;
    }
}
