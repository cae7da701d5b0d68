/*
 * Lazily created singleton that remembers the uuids added to it, ignores duplicates and trims the
 * oldest entries once it holds 100.
 */
package com.elnoren.mobile.notify;

import java.util.ArrayList;
import java.util.List;

public class NoticeStateManager{
    private static NoticeStateManager instance;

    public static NoticeStateManager getInstance(){

        if(instance == null){
            instance = new NoticeStateManager();
        }

        return instance;
    }

    private List<String> entries;
    private NoticeStateManager(){
        entries = new ArrayList<String>();
    }

    public void add(String uuid){
        if(entries.contains(uuid)){
            return;
        }
        if(entries.size() > 99){//最大保留100
            // Removes index 10 down to 0 so that earlier removals don't shift the later targets;
            // 100 entries drop to 89, and the new uuid makes 90.
            for(int i=10; i>=0; i--){//移除最早的11条数据
                entries.remove(i);
            }
        }
        entries.add(uuid);
    }

    public boolean contains(String uuid){
        return entries.contains(uuid);
    }
}
