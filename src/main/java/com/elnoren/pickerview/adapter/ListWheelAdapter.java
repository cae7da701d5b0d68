package com.elnoren.pickerview.adapter;

import java.util.List;

/**
 * The first length items of a list (fewer if the list is shorter).
 */
public class ListWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> items;
    private final int length;

    public ListWheelAdapter(List<T> items, int length) {
        this.items = items;
        this.length = length;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : Math.min(length, items.size());
    }

    @Override
    public T getItem(int index) {
        return index >= 0 && index < getItemsCount() ? items.get(index) : null;
    }
}
