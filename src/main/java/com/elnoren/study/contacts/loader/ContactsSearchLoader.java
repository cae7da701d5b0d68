/*
 * Searches the device's contacts. A load from SystemContactLoader fills a static list shared by
 * all instances. A non-empty key with a filled list is matched in memory against name, phone,
 * email and description. An empty key, or an empty list, starts a new system load, and its result
 * replaces the shared list.
 */
package com.elnoren.study.contacts.loader;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SystemContactLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsSearchLoader extends ContextHolder {

    /**
     * Static, so one load serves every instance until the next full load replaces it.
     */
    private static List<ContactPersonInfo> cachedContacts = new ArrayList<>();

    public ContactsSearchLoader(Context context) {
        super(context);
    }

    /**
     * A null key always starts a fresh system load.
     */
    public void loadAll(TaskCallback callback){
        search(null, callback);
    }

    /**
     * The callback gets onPreExecute only for a system load. The in-memory path calls
     * onPostExecute alone, right away on the calling thread.
     */
    public void search(String key, TaskCallback callback){
        if (cachedContacts.isEmpty() || TextUtils.isEmpty(key)){
            final TaskCallback callback1 = callback;
            SystemContactLoader systemContactLoader = new SystemContactLoader(context);
            systemContactLoader.setCallback(new TaskCallbackAdapter() {
                @Override
                public void onPreExecute() {
                    if (callback1 != null){
                        callback1.onPreExecute();
                    }
                }

                @Override
                public void onPostExecute(Object result) {
                    if (result instanceof List){
                        // Only a List result replaces the cache; any other result is still passed
                        // to the caller.
                        cachedContacts = (List<ContactPersonInfo>) result;
                    }
                    if (callback1 != null){
                        callback1.onPostExecute(result);
                    }
                }
            });
            systemContactLoader.execute(new String[]{key});
        }else {
            List<ContactPersonInfo> results = new ArrayList<>();
            for (int i = 0;i < cachedContacts.size();i++){
                ContactPersonInfo info = cachedContacts.get(i);
                if (matches(info,key)){
                    results.add(info);
                }
            }
            if (callback != null){
                callback.onPostExecute(results);
            }
        }
    }


    /**
     * Any one of the four fields containing the key is enough.
     */
    private boolean matches(ContactPersonInfo info,String key){
        return containsIgnoreCase(info.getName(),key) ||
                containsIgnoreCase(info.getPhone(),key) ||
                containsIgnoreCase(info.getEmail(),key) ||
                containsIgnoreCase(info.getShowDesc(),key);
    }
    /**
     * Blank fields never match. Both sides are lower-cased, so "ANN" matches "Joanne".
     */
    private boolean containsIgnoreCase(String source,String key){
        if (StringUtils.isBlank(source)){
            return false;
        }
        return source.toLowerCase().contains(key.toLowerCase());
    }
}
