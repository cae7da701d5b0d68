/*
 * Binds a list of Clazz records to list rows, reusing each inflated row through a ClazzViewHolder
 * kept in its tag. A row shows the course name, the class name, the student count and the course
 * image loaded from a rewritten URL, plus a tag shown only when the class state is 1.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.study.contacts.R;
import com.gartetor.util.ActivityUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClazzAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied: JoinedCourseFragment changes this same list in place and then
	 * calls notifyDataSetChanged.
	 */
	private List<Clazz> clazzes;

	public ClazzAdapter(List<Clazz> clazzes) {
		this.clazzes = clazzes;
	}

	@Override
	public int getCount() {
		return clazzes == null ? 0 : clazzes.size();
	}

	@Override
	public Object getItem(int position) {
		return getClazz(position);
	}

	public Clazz getClazz(int position) {
		return clazzes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ClazzViewHolder holder;
		// A new row is inflated and gets its holder as the tag; a recycled row already carries
		// one, so the view lookups run once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_course, null);
			holder = new ClazzViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ClazzViewHolder) convertView.getTag();
		}

		Clazz clazz = getClazz(position);
		Course course = clazz.course;
		holder.nameText.setText(course.name);
		holder.introText.setText(clazz.name);
		holder.countText.setText(clazz.studentcount + "");
		// JoinedCourseFragment sets state to 1 on classes it finds nested under a course, so only
		// those rows show the tag.
		if (clazz.state == 1) {
			holder.tagText.setVisibility(View.VISIBLE);
		} else {
			holder.tagText.setVisibility(View.GONE);
		}
		String imgUrl = clazz.course.imageurl;
		// An "origin" segment becomes "100_100cQ50". Otherwise, for a "star3" URL, the first match
		// of two numbers of at least two digits joined by "_", then any c, f or | characters, then
		// any Q, 5 or 0 characters, becomes "100_100c". For example, ".../800_600cQ50.jpg" turns
		// into ".../100_100c.jpg". URLs with neither segment are used unchanged.
		if (clazz.course.imageurl.contains("origin")) {
			imgUrl = clazz.course.imageurl.replace("origin", "100_100cQ50");
		} else if (clazz.course.imageurl.contains("star3")) {
			Pattern pattern = Pattern
					.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
			Matcher matcher = pattern.matcher(clazz.course.imageurl);
			imgUrl = matcher.replaceFirst("100_100c");
		}
		ActivityUtils.loadImage(context, imgUrl, holder.iconImage,
				R.drawable.ic_elnoren_default);

		return convertView;
	}

	public static class ClazzViewHolder {

		public View itemView;

		public ImageView nextIcon;

		public TextView countText;

		public CheckBox checkBox;

		public ImageView iconImage;

		public TextView nameText;

		public TextView introText;

		public TextView checkArea;

		public TextView tagText;

		/**
		 * Looks up every child view once, when the row is first inflated.
		 */
		public ClazzViewHolder(View itemView) {
			this.itemView = itemView;
			nextIcon = (ImageView) itemView.findViewById(R.id.icon_next);
			countText = (TextView) itemView.findViewById(R.id.tv_num_count);
			checkBox = (CheckBox) itemView.findViewById(R.id.cb_selected);
			iconImage = (ImageView) itemView.findViewById(R.id.ivIcon);
			nameText = (TextView) itemView.findViewById(R.id.tvName);
			introText = (TextView) itemView.findViewById(R.id.tvIntroduction);
			checkArea = (TextView) itemView.findViewById(R.id.vCheckArea);
			tagText = (TextView) itemView.findViewById(R.id.tvTagSelf);
		}
	}
}
