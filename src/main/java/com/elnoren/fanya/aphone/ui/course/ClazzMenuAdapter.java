/*
 * Shows each Clazz of the given list in the platform's one-line list row, with the class name as
 * its text.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the class menu over a course's chapters: one class name a row.
 */
public class ClazzMenuAdapter extends BaseAdapter {

    private final Context context;
    private final List<Clazz> clazzList;

    public ClazzMenuAdapter(Context context, List<Clazz> clazzList) {
        this.context = context;
        // The list is kept, not copied; null becomes empty so getCount is 0.
        this.clazzList = clazzList != null ? clazzList : new ArrayList<Clazz>();
    }

    @Override
    public int getCount() {
        return clazzList.size();
    }

    @Override
    public Object getItem(int position) {
        return clazzList.get(position);
    }

    /**
     * Typed form of getItem; both index the same list and throw for a position outside it.
     */
    public Clazz getClazz(int position) {
        return clazzList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is given; a reused row already has text1, whose
            // text is overwritten.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getClazz(position).name);
        return convertView;
    }
}
