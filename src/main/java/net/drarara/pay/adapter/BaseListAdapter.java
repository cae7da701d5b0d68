/*
 * Keeps rows in its own list, so setData replaces them without holding on to the caller's list.
 */
package net.drarara.pay.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the rows in dataList; subclasses draw the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context context;

    protected final List<T> dataList = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears before adding, so null leaves the list empty, and notifyDataSetChanged makes the view
     * redraw.
     */
    public void setData(List<T> data) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so ids change when rows move.
        return position;
    }
}
