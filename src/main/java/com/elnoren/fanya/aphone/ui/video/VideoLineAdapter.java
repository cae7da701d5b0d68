/*
 * Feeds a list of line names to an adapter-backed view such as a spinner. The closed view shows
 * only the name, while each drop-down row also shows a button marking the entry at selectedIndex.
 * The selection is plain state set by the caller and read back by getSelectedIndex, and nothing
 * here refreshes the rows when it changes.
 */
package com.elnoren.fanya.aphone.ui.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

public class VideoLineAdapter extends BaseAdapter {
    private Context context;
    private List<String> lines;
    /**
     * Starts at 0, so the first line is marked until the caller chooses another.
     */
    private int selectedIndex = 0;

    @Override
    public Object getItem(int position) {
        return getLine(position);
    }

    public VideoLineAdapter(Context context, List<String> lines) {
        this.context = context;
        this.lines = lines;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which keeps getLine from being called on it.
        return lines == null ? 0 : lines.size();
    }

    public String getLine(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_line, null);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_video_line_name);
        Button btnSel = (Button) convertView.findViewById(R.id.btn_sel);

        tvName.setText(getLine(position));
        // GONE removes the button's space in the closed view, and setting it on every call also
        // clears any state left on a recycled view.
        btnSel.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public View getDropDownView(int position,  View convertView,  ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_line, null);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_video_line_name);
        Button btnSel = (Button) convertView.findViewById(R.id.btn_sel);

        tvName.setText(getLine(position));
        if(selectedIndex==position){
            btnSel.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the button's width, so unselected rows stay aligned with the
            // selected one.
            btnSel.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
