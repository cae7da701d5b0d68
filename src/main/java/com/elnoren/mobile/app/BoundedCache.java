package com.elnoren.mobile.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory key-value cache of bounded size. When a put makes it hold more than maxSize entries,
 * the least recently used ones are dropped until retainSize remain, so trimming happens in batches
 * rather than on every put. Safe to call from several threads.
 */
public class BoundedCache<K, V> {

    private final int maxSize;
    private final int retainSize;
    private final LinkedHashMap<K, V> entries = new LinkedHashMap<K, V>(16, 0.75f, true);

    protected BoundedCache(int maxSize, int retainSize) {
        this.maxSize = maxSize;
        this.retainSize = Math.min(retainSize, maxSize);
    }

    public synchronized V get(K key) {
        return entries.get(key);
    }

    public synchronized void put(K key, V value) {
        entries.put(key, value);
        if (entries.size() > maxSize) {
            Iterator<Map.Entry<K, V>> it = entries.entrySet().iterator();
            while (entries.size() > retainSize && it.hasNext()) {
                it.next();
                it.remove();
            }
        }
    }

    /**
     * A copy of the cached values, so callers may iterate while the cache changes.
     */
    public synchronized Collection<V> values() {
        return new ArrayList<V>(entries.values());
    }

    public synchronized void clear() {
        entries.clear();
    }
}
