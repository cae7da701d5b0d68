/*
 * Keeps the selected-contact list in the shared DataCache singleton under one fixed key, so any
 * caller can save, read or clear it through these static helpers. Saving without a timeout
 * delegates with a fixed default, and clearing is a fetch with the clean flag set whose result is
 * dropped.
 */
package com.elnoren.study.contacts.cache;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.loader.DataCache;

import java.util.ArrayList;

/**
 * 存放已选择的联系人信息
 */
public class SelectedAttentionCache {
    private static final String SELECTED_MY_ATTENTION_ITEMS_CACHE_KEY = "selectedMyAttentionItemsCache";

    /**
     * @param items 被选择的联系人信息集合
     */
    public static void saveSelectedItems(ArrayList<ContactPersonInfo> items) {
        saveSelectedItemsWithTimeout(items, 900000);
    }

    /**
     * @param items   被选择的联系人信息集合
     * @param timeout 超时时间
     */
    public static void saveSelectedItemsWithTimeout(ArrayList<ContactPersonInfo> items, int timeout) {
        DataCache.getInstance().putWithTimeout(SELECTED_MY_ATTENTION_ITEMS_CACHE_KEY, items, timeout);
    }

    public static ArrayList<ContactPersonInfo> loadSelectedItems() {
        return loadSelectedItemsCached(false);
    }

    @SuppressWarnings({"unchecked"})
    public static ArrayList<ContactPersonInfo> loadSelectedItemsCached(boolean clean) {
        // The unchecked cast holds only while this key stores an ArrayList of ContactPersonInfo; a
        // null from fetch passes through as null.
        return (ArrayList<ContactPersonInfo>) DataCache.getInstance().fetch(SELECTED_MY_ATTENTION_ITEMS_CACHE_KEY, clean);
    }

    public static void clearSelectedItems() {
        loadSelectedItemsCached(true);
    }
}
