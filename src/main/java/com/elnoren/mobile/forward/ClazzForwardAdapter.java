/*
 * Lists classes as rows with an avatar, the class name, the course's teacher text and a checkbox,
 * recycling row views through a ViewHolder kept in each view's tag. Selection state lives outside
 * the adapter. Each bind asks the ClazzSelectListener whether the class is selected and reports
 * checkbox changes back to it. setListener must therefore be called before the list draws any row.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;

import java.util.List;

public class ClazzForwardAdapter extends BaseAdapter {
	private Context context;
	private List<Clazz> clazzes;
	private ClazzSelectListener listener;
	private LayoutInflater inflater;

	/**
	 * Keeps the list by reference; getCount and getItem read it on each call.
	 */
	public ClazzForwardAdapter(Context context, List<Clazz> clazzes) {
		this.clazzes = clazzes;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return clazzes.size();
	}

	@Override
	public Object getItem(int position) {
		return clazzes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_forward_clazz, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_selector);
			holder.avatar = (GroupAvatar) convertView
					.findViewById(R.id.ga_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(holder, (Clazz) getItem(position));

		return convertView;
	}

	private void bindView(ViewHolder holder, final Clazz clazz) {
		// Detach the old listener first, because setChecked below would otherwise fire the
		// listener left by the row this view last showed and report a change for that other class.
		holder.checkBox.setOnCheckedChangeListener(null);

		String iconUrl = clazz.course.imageurl;
		loadAvatar(holder.avatar, iconUrl, R.drawable.ic_elnoren_default);

		String name = clazz.name;
		holder.title.setText(name);
		holder.title.setVisibility(View.VISIBLE);
		String teacher = clazz.course.teacherfactor;
		// A blank teacher clears content, so a recycled row does not show the previous class's
		// teacher.
		if (!StringUtils.isBlank(teacher)) {
			holder.content.setText(teacher);
			holder.content.setVisibility(View.VISIBLE);
		} else {
			holder.content.setText("");
		}

		holder.checkBox.setVisibility(View.VISIBLE);
		// Selection is read from the listener on each bind, so a recycled checkbox shows this
		// class's state, not the previous row's.
		boolean selected = listener.isSelected(clazz);
		holder.checkBox.setChecked(selected);
		holder.checkBox
				.setButtonDrawable(R.drawable.checkbox_group_member);
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// Reports toggles with the clazz captured for this bind.
						listener.setSelected(isChecked, clazz);
					}

				});
	}

	private void loadAvatar(GroupAvatar avatar, String imageUrl, int avatarId) {
		avatar.setVisibility(View.VISIBLE);
		avatar.setShape(1);
		// An empty URL shows the fallback drawable directly; otherwise the URL goes through
		// ActivityUtils.buildImageUrl with 100, 100, 1 and loads with the same fallback.
		if (StringUtils.isEmpty(imageUrl)) {
			avatar.setImageResource(avatarId);
		} else {
			avatar.loadImage(ActivityUtils.buildImageUrl(imageUrl, 100, 100, 1), avatarId);
		}
		avatar.setShape(1);
	}

	public void setListener(ClazzSelectListener listener) {
		this.listener = listener;
	}

	public interface ClazzSelectListener {
		void setSelected(boolean isSelected, Clazz clazz);

		boolean isSelected(Clazz clazz);
	}

	static class ViewHolder {
		CheckBox checkBox;
		GroupAvatar avatar;
		TextView title;
		TextView content;
	}
}
