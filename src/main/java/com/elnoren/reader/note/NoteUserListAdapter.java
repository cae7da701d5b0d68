/*
 * Shows a list of strings as rows with one text view each, and picks the text color from a
 * night-mode flag. The list passed to the constructor is kept and read directly by getCount and
 * getView.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

import java.util.ArrayList;

public class NoteUserListAdapter extends ArrayAdapter {

	/**
	 * A value of 1 selects the night text color; any other value selects the normal reading color.
	 */
	private int nightMode = 0;
	private ArrayList<String> items;
	private Context context;
	private LayoutInflater inflater;
	public NoteUserListAdapter(Context context, int textViewResourceId,
			ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = objects;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a boxed Integer, not the row's string, so callers must index
		// items themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the holder tag is
		// never reused.
		convertView = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "note_user_list_item"), null);
		ViewHolder holder = new ViewHolder();
		holder.textView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "tvNoteUsers"));
		convertView.setTag(holder);
		holder.textView.setText(items.get(position));
		// The text color is looked up again for every row, so a setNightMode change shows on rows
		// drawn after it.
		if(nightMode==1){
			int color = context.getResources().getColor(ResourceUtil.getResourceId(context, "color", "night_mode_text_color"));
			holder.textView.setTextColor(color);
		}
		else{
			int color = context.getResources().getColor(ResourceUtil.getResourceId(context, "color", "read_set_text_color"));
			holder.textView.setTextColor(color);
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView textView;
	}


	/**
	 * 设置夜间模式（1 为夜间模式）
	 */
	public void setNightMode(int type){
		nightMode = type;
	}
}
