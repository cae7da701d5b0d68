package com.elnoren.mobile.main;

import java.util.List;

/**
 * Receives a list a search or sync has loaded. Loaders report through onListLoaded or
 * onDataLoaded; both hand the list to onLoaded, which receivers implement.
 */
public interface ListCallback<T> {

    void onLoaded(List<T> list);

    default void onListLoaded(List<T> list) {
        onLoaded(list);
    }

    default void onDataLoaded(List<T> list) {
        onLoaded(list);
    }
}
