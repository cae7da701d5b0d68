/*
 * Lists resources as rows of icon, title, teacher text and a tag, binding each row from the course
 * or class that ResourceUtils2 extracts from the resource. getView hides the title, content and
 * tag before binding. Each bind method then shows only the views it fills, so hidden views of a
 * recycled row do not reappear with old text.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

import java.util.List;

public class ResourceForwardAdapter extends BaseAdapter {
	private List<Resource> resources;
	private Context context;
	private LayoutInflater inflater;

	public ResourceForwardAdapter(Context context,
								  List<Resource> resources) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.resources = resources;
	}

	@Override
	public int getCount() {
		return resources.size();
	}

	@Override
	public Object getItem(int position) {
		return resources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_forward_course, null);
			holder = new ViewHolder();
			holder.icon = (CircleImageView) convertView
					.findViewById(R.id.ga_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tag = (TextView) convertView
					.findViewById(R.id.tv_tag);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setVisibility(View.GONE);
		holder.content.setVisibility(View.GONE);
		holder.tag.setVisibility(View.GONE);
		Resource resource = (Resource) getItem(position);
		Object data = ResourceUtils2.getContentData(resource);
		// Anything that is not a Course is cast to Clazz, so getContentData must yield one of the
		// two for every resource.
		if (data instanceof Course) {
			bindCourse(holder, (Course) data);
		} else {
			bindClazz(holder, (Clazz) data);
		}

		return convertView;
	}

	private void bindClazz(ViewHolder holder, Clazz clazz) {
		// Both the icon and the title come from the class's course, not from the class itself.
		String iconUrl = clazz.course.imageurl;
		ActivityUtils.loadImage(context,iconUrl, holder.icon, R.drawable.ic_elnoren_default);

		String name = clazz.course.name;
		holder.title.setText(name);
		holder.title.setVisibility(View.VISIBLE);
		String teacher = clazz.course.teacherfactor;
		// With a blank teacher the content view stays hidden from the reset in getView.
		if (!StringUtils.isBlank(teacher)) {
			holder.content.setText(teacher);
			holder.content.setVisibility(View.VISIBLE);
		}
		holder.tag.setVisibility(View.GONE);
	}

	private void bindCourse(ViewHolder holder, Course course) {
		String iconUrl = course.imageurl;
		ActivityUtils.loadImage(context,iconUrl, holder.icon, R.drawable.ic_elnoren_default);
		holder.title.setText(course.name);
		holder.title.setVisibility(View.VISIBLE);
		// Course rows always show content, even when teacherfactor is empty, and they are the only
		// rows that show the tag.
		holder.content.setText(course.teacherfactor);
		holder.content.setVisibility(View.VISIBLE);
		holder.tag.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows a GroupAvatar with shape 1. An empty URL gets the fallback drawable; otherwise the URL
	 * from ActivityUtils.buildImageUrl with 100, 100, 1 is loaded.
	 */
	private void bindGroupAvatar(GroupAvatar avatar, String imageUrl, int avatarId) {
		avatar.setVisibility(View.VISIBLE);
		avatar.setShape(1);
		if (StringUtils.isEmpty(imageUrl)) {
			avatar.setImageResource(avatarId);
		} else {
			avatar.loadImage(ActivityUtils.buildImageUrl(imageUrl, 100, 100, 1), avatarId);
		}
		avatar.setShape(1);
	}

	static class ViewHolder {
		CircleImageView icon;
		TextView title;
		TextView content;
		TextView tag;
	}
}
