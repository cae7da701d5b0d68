package com.elnoren.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory cache holding at most maxSize entries; adding one more evicts the least recently used.
 * Unlike android.util.LruCache, get may be overridden (e.g. to load a missing value).
 */
public class MemoryLruCache<K, V> {

    private final LinkedHashMap<K, V> map;

    public MemoryLruCache(final int maxSize) {
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }
}
