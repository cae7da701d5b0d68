/*
 * Shows six fixed repeat choices, from never to yearly, each as a label with a check icon. The
 * labels are read from string resources once, in the constructor. Rows are recycled through a
 * holder kept in the view tag.
 */
package com.elnoren.reminder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reminder.R;

public class RepeatAdapter extends BaseAdapter{
	private Context context;
	private String[] repeatLabels = null;
	
	public RepeatAdapter(Context context){
		this.context = context;
		// Array order is row order: position 0 is the never-repeat label and position 5 the yearly
		// one.
		repeatLabels = new String[]{context.getResources().getString(R.string.remind_never),
				context.getResources().getString(R.string.remind_everyday),
				context.getResources().getString(R.string.remind_one_week),
				context.getResources().getString(R.string.remind_two_weeks),
				context.getResources().getString(R.string.remind_one_mounth),
				context.getResources().getString(R.string.remind_one_year)};
	}
	
	@Override
	public int getCount() {
		// Always six rows, the size of the array built in the constructor.
		return repeatLabels.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row caches its two child views in the tag; a recycled row reads them back.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_repeat_choose, null);
			viewHolder = new ViewHolder();
			viewHolder.repeatText = (TextView)convertView.findViewById(R.id.tv_repeat);
			viewHolder.checkIcon = (ImageView)convertView.findViewById(R.id.iv_repeat_choosed);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The check mark is shown at position 0 and hidden elsewhere, since a recycled row may
		// still carry the mark from position 0.
		if(position == 0){
			viewHolder.checkIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.checkIcon.setVisibility(View.INVISIBLE);
		}
		// The position indexes the label array directly and is valid from 0 to 5.
		viewHolder.repeatText.setText(repeatLabels[position]);
		return convertView;
	}
	
	private class ViewHolder{
		public TextView repeatText;
		public ImageView checkIcon;
	}

}
