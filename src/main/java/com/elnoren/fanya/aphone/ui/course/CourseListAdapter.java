/*
 * Binds courses to RecyclerView rows, each with a cover image, name, teacher text, tag and
 * checkbox, and tracks which row is checked. Checked state lives in a SparseBooleanArray keyed by
 * adapter position, because row views are recycled. Each check change clears the array, stores the
 * one new state and rebinds all rows, so at most one position is true at a time. getCheckedCourse
 * returns the course at that position, or null when none is checked.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<Course> courses;

	/**
	 * Keyed by adapter position, and absent positions read as false. After any check change it
	 * holds exactly one entry.
	 */
	private SparseBooleanArray checkedPositions = new SparseBooleanArray();

	public CourseListAdapter(Context context, List<Course> courses) {
		this.courses = courses;
		this.context = context;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_course_list_item, parent, false);
		return new CourseViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		final Course course = courses.get(position);
		// Only CourseViewHolder rows are bound; onCreateViewHolder creates no other kind.
		if (holder instanceof CourseViewHolder) {
			bindItem(((CourseViewHolder) holder), course, position);
		}
	}

	@Override
	public int getItemCount() {
		return courses.size();
	}

	private void bindItem(CourseViewHolder holder, Course course, final int position) {

		// Asks for a cover 100dp square, converted to pixels for the device's density.
		int w = DensityUtils.dip2px(context, 100.0F);
		int h = DensityUtils.dip2px(context, 100.0F);
		String coverImageUrl = ActivityUtils.getResizedImageUrl(course.imageurl, w, h, 1);
		// The same default drawable is passed for both fallback images.
		ActivityUtils.loadImage(context, coverImageUrl, holder.coverImage, R.drawable.ic_default_image,
				R.drawable.ic_default_image);

		holder.nameView.setText(course.name);
		holder.nameView.setVisibility(View.VISIBLE);

		String content = course.teacherfactor;
		holder.contentView.setText(content);
		holder.contentView.setVisibility(View.VISIBLE);

		holder.tagView.setVisibility(View.VISIBLE);

		// The listener is removed before setChecked. Otherwise restoring a recycled row's state
		// would fire the previous row's listener and overwrite checkedPositions.
		holder.checkBox.setOnCheckedChangeListener(null);
		if (checkedPositions.get(position)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		holder.checkBox.setOnCheckedChangeListener(null);
		// The position is the one captured at bind time. Checking a row clears every other row's
		// state, stores this row's state, and the full rebind unticks any other box. Example:
		// checking row 2 while row 0 was checked leaves only {2: true}. Unchecking row 2 then
		// leaves {2: false}, and getCheckedCourse returns null.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkedPositions.clear();
				checkedPositions.put(position, isChecked);
				notifyDataSetChanged();
			}
		});
	}
	
	public Course getCheckedCourse() {
		// Scans positions in order and returns the first true one. The array never holds more than
		// one entry, so that is the only checked course.
		for (int i=0; i<courses.size(); i++) {
			if (checkedPositions.get(i)) {
				return courses.get(i);
			}
		}
		return null;
	}

	private class CourseViewHolder extends RecyclerView.ViewHolder {

		CheckBox checkBox;
		RoundedImageView coverImage;
		TextView nameView;
		TextView tagView;
		TextView topTagView;
		TextView contentView;

		public CourseViewHolder(View itemView) {
			super(itemView);
			checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
			coverImage = (RoundedImageView) itemView.findViewById(R.id.ga_icon);
			nameView = (TextView) itemView.findViewById(com.gartetor.R.id.tv_title);
			tagView = (TextView) itemView.findViewById(R.id.tv_tag);
			topTagView = (TextView) itemView.findViewById(R.id.tv_top_tag);
			contentView = (TextView) itemView.findViewById(R.id.tv_content);
		}
	}
}
