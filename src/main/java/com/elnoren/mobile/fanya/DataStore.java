/*
 * Process-wide string-keyed store of arbitrary objects, created on first use; clear empties the
 * map and drops the shared instance, so the next getInstance returns a new, empty store.
 */
package com.elnoren.mobile.fanya;

import java.util.HashMap;
import java.util.Map;

public class DataStore {
    private static DataStore instance;
    public static DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    Map<String, Object> values;

    public DataStore() {
        values = new HashMap<>();
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        if (values == null) {
            return null;
        }
        return values.get(key);
    }

    public void clear() {
        values.clear();
        instance = null;
    }
}
