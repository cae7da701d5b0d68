package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a note (or a note action such as delete) from args "url" as TData of the given class,
 * like DepDataLoader. With cacheFirst, a screen that already shows the note from its local row
 * keeps what it has when the request fails: the last good reply for the same url in this process
 * is delivered instead of the failure.
 */
public class NoteDataLoader<T> extends DepDataLoader<T> {

    private static final Map<String, TData<?>> lastGoodReplies = new HashMap<>();

    private final String url;
    private final boolean cacheFirst;

    public NoteDataLoader(Context context, Bundle args, Class<?> clazz, boolean needLogin, boolean cacheFirst) {
        super(context, args, clazz, needLogin);
        this.url = args != null ? args.getString("url") : null;
        this.cacheFirst = cacheFirst;
    }

    @Override
    @SuppressWarnings("unchecked")
    public TData<T> loadInBackground() {
        TData<T> data = super.loadInBackground();
        if (url == null) {
            return data;
        }
        synchronized (lastGoodReplies) {
            if (data != null && data.getResult() == 1) {
                lastGoodReplies.put(url, data);
            } else if (cacheFirst && lastGoodReplies.containsKey(url)) {
                return (TData<T>) lastGoodReplies.get(url);
            }
        }
        return data;
    }
}
