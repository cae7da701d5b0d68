/*
 * Binds a list of MicroCourse items to MyClassListItem rows and, in choice mode, ticks a row's
 * checkbox when its course URL matches one in either of two lists the caller supplies. The caller
 * sets choice mode and both lists before rows are drawn. The lists are held by reference, so
 * changes the caller makes to them show on the next getView.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.note.widget.MyClassListItem;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MicroCourseAdapter extends BaseAdapter {
	private Context context;
	private List<MicroCourse> courses;
	public boolean choiceMode;
	private ArrayList<MicroCourse> selectedCourses;
	/**
	 * Starts empty, but setCheckedCourses can replace it with null, which is why isCourseChecked
	 * tests it for null.
	 */
	private ArrayList<MicroCourse> checkedCourses = new ArrayList<MicroCourse>();

	public MicroCourseAdapter(Context context, List<MicroCourse> courses) {
		this.context = context;
		this.courses = courses;
	}

	@Override
	public int getCount() {
		return courses == null ? 0 : courses.size();
	}

	@Override
	public Object getItem(int position) {
		return courses == null ? null : courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a MyClassListItem, so the cast below always
		// holds.
		if (convertView == null || !(convertView instanceof MyClassListItem)) {
			convertView = new MyClassListItem(context);
		}
		MicroCourse course = courses.get(position);
		MyClassListItem listItem = (MyClassListItem) convertView;
		listItem.setChoiceModel(choiceMode);
		listItem.setData(course);
		listItem.selectedCheckBox.setVisibility(View.VISIBLE);
		if (choiceMode) {
			listItem.selectedCheckBox.setVisibility(View.VISIBLE);
			// listType 0 looks in selectedCourses and 1 in checkedCourses; a URL match in either
			// ticks the box.
			if (isCourseChecked(course.getUrl(), 0)) {
				listItem.selectedCheckBox.setChecked(true);
			} else if (isCourseChecked(course.getUrl(), 1)) {
				listItem.selectedCheckBox.setChecked(true);
			} else {
				listItem.selectedCheckBox.setChecked(false);
			}
		} else {
			listItem.selectedCheckBox.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setChoiceMode(boolean choiceModel) {
		this.choiceMode = choiceModel;
	}

	public void setSelectedCourses(ArrayList<MicroCourse> selectedCourses) {
		this.selectedCourses = selectedCourses;
	}

	/**
	 * Matching is by URL, not object identity. An empty or null url, or a null list, gives false.
	 * Any listType other than 0 searches checkedCourses.
	 */
	protected boolean isCourseChecked(String url, int listType) {
		if (listType == 0) {
			if (!TextUtils.isEmpty(url) && selectedCourses != null) {
				for (MicroCourse course : selectedCourses) {
					if (StringUtils.isEqual(course.getUrl(), url)) {
						return true;
					}
				}
			}
		} else {
			if (!TextUtils.isEmpty(url) && checkedCourses != null) {
				for (MicroCourse course : checkedCourses) {
					if (StringUtils.isEqual(course.getUrl(), url)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void setCheckedCourses(ArrayList<MicroCourse> checkedCourses) {
		this.checkedCourses = checkedCourses;
	}
}
