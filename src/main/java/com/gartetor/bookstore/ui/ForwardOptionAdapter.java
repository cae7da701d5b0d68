package com.gartetor.bookstore.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of text options; {@link #release()} empties it when its page goes away.
 */
public class ForwardOptionAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> options = new ArrayList<String>();

    public ForwardOptionAdapter(Context context, List<String> options) {
        this.context = context;
        if (options != null) {
            this.options.addAll(options);
        }
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public String getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getItem(position));
        return view;
    }

    public void release() {
        options.clear();
        notifyDataSetChanged();
    }
}
