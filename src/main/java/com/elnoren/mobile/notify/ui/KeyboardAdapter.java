/*
 * Supplies the twelve cells of a numeric keypad to an adapter-backed grid: keys 1 to 9, then
 * either a dot or a blank cell, then 0 and a delete cell. The constructor fixes the key list once,
 * and getView reuses recycled cells through a holder kept in the view tag. getView picks each
 * cell's look from its key string, so the empty string and "del" act as markers rather than as
 * labels.
 */
package com.elnoren.mobile.notify.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class KeyboardAdapter extends BaseAdapter {

	private List<String> keys;
	
	
	@Override
	public Object getItem(int position) {
		return getKey(position);
	}


	public KeyboardAdapter() {
		this(false);
	}

	/**
	 * The order is fixed: index 9 holds "." or "", index 10 holds "0" and index 11 holds "del".
	 * getView matches these exact strings.
	 */
	public KeyboardAdapter(boolean hasDot){
		keys = new ArrayList<String>();
		for (int i=1;i<10;i++){
			keys.add(i+"");
		}
		if (hasDot){
			keys.add(".");
		}else{
			keys.add("");
		}
		keys.add("0");
		keys.add("del");
	}
	
	@Override
	public int getCount() {
		return keys.size();
	}
	public String getKey(int position) {
		return keys.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		KeyViewHolder vh = null;
		// A new cell is inflated and its subviews are looked up once, then stored in the tag. A
		// recycled cell reads them back from the tag, which avoids repeated findViewById calls.
		if (convertView==null){
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_keyboard,null);
			vh = new KeyViewHolder();
			vh.keyText = (TextView) convertView.findViewById(R.id.tv_num_key);
			vh.blackLayout = (ViewGroup) convertView.findViewById(R.id.vg_black);
			vh.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(vh);
		}else{
			vh = (KeyViewHolder) convertView.getTag();
		}
		String key = getKey(pos);
		// The blank cell shows only the dark layout. The "del" cell also shows the delete icon on
		// top of it.
		if ("".equals(key)){
			vh.keyText.setVisibility(View.GONE);
			vh.blackLayout.setVisibility(View.VISIBLE);
			vh.deleteIcon.setVisibility(View.GONE);
		}else if ("del".equals(key)){
			vh.keyText.setVisibility(View.GONE);
			vh.blackLayout.setVisibility(View.VISIBLE);
			vh.deleteIcon.setVisibility(View.VISIBLE);
		}else{
			vh.keyText.setVisibility(View.VISIBLE);
			vh.keyText.setText(key);
			vh.blackLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
	private class KeyViewHolder{
		public TextView keyText;
		public ViewGroup blackLayout;
		public ImageView deleteIcon;
	}
}
