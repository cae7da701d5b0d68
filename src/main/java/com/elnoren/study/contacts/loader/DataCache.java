/*
 * A process-wide key-value store whose entries expire after a period without access: 10 seconds by
 * default, or a positive custom timeout in milliseconds. Expired entries are swept only when put,
 * putWithTimeout or fetch runs. get removes the entry it reads, so a value is handed out once;
 * fetch with false keeps it and restarts its timer.
 */
package com.elnoren.study.contacts.loader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataCache {
    private Map<String,CacheEntry> entries;
    private static DataCache instance;

    private DataCache(){
        entries = new HashMap<>();
    }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized DataCache getInstance(){
        if (instance == null){
            instance = new DataCache();
        }
        return  instance;
    }
    public void put(String key,Object data){
        putWithTimeout(key,data,0);
    }

    /**
     * A timeout of 0 or less keeps the 10-second default. The sweep runs before the insert, so the
     * new entry is never swept by its own put.
     */
    public void putWithTimeout(String key,Object data,int loseEfflic){
        evictExpired();
        CacheEntry entry = new CacheEntry();
        entry.value = data;
        entry.lastAccessTime = System.currentTimeMillis();
        if (loseEfflic > 0){
            entry.timeoutMillis = loseEfflic;
        }
        synchronized (entries){
            entries.put(key,entry);
        }
    }

    public <T> T get(String key){
        return fetch(key,true);
    }

    /**
     * The expiry sweep runs after the lookup, so the entry read here is returned even if its time
     * is up. A non-removing read restarts its timer before the sweep.
     */
    public <T> T fetch(String key,boolean evictAfterFetch){
        CacheEntry entry;
        if (evictAfterFetch){
            synchronized (entries){
                entry = entries.remove(key);
            }
        }else {
            synchronized (entries){
                entry = entries.get(key);
                if (entry != null){
                    entry.lastAccessTime = System.currentTimeMillis();
                }
            }
        }
        evictExpired();
        if (entry == null){
            return  null;
        }
        return (T) entry.value;
    }

    private void evictExpired(){
        synchronized (entries){
            Iterator<Map.Entry<String,CacheEntry>> iterator = entries.entrySet().iterator();
            long now = System.currentTimeMillis();
            while (iterator.hasNext()){
                Map.Entry<String,CacheEntry> entry = iterator.next();
                CacheEntry value = entry.getValue();
                // Expiry counts from the last write or non-removing read. Example: last access 12
                // s ago with the default 10 s gives 12000 > 10000, so the entry is removed.
                if (now - value.lastAccessTime > value.timeoutMillis){
                    iterator.remove();
                }
            }
        }
    }

    private class CacheEntry{
        private Object value;
        private long lastAccessTime;
        private int timeoutMillis = 10000;//默认10seconds
    }
}
