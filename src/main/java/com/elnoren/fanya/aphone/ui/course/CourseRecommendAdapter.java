/*
 * Supplies list rows for recommended courses. When a non-empty class list is set, the rows come
 * from each class's course; otherwise they come from the course list. Two extra rows follow at the
 * bottom. getView either inflates a bottom placeholder or binds a cover image, title and creator
 * line from the chosen Course into a row whose views are cached in a ViewHolder tag.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.fanya.aphone.view.AsyncImageView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

import java.util.ArrayList;

public class CourseRecommendAdapter extends BaseAdapter {
	private ArrayList<Clazz> clazzes;
	private ArrayList<Course> courses;
	private Context context;

	public CourseRecommendAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Adds two rows beyond the data, so 5 classes give a count of 7. Classes take priority
	 * whenever their list is non-empty; with neither list set, the count is 0.
	 */
	@Override
	public int getCount() {
		if (clazzes != null && !clazzes.isEmpty()) {
			return clazzes.size() + 2;
		} else {
			return courses == null ? 0 : courses.size() + 2;
		}
	}

	@Override
	public Object getItem(int position) {
		// The last two positions return null. With a count of 7, positions 0 to 4 return items,
		// and 5 fails because 5 + 3 > 7.
		if (position + 3 > getCount()) {
			return null;
		}
		if (clazzes != null && !clazzes.isEmpty()) {
			return clazzes.get(position);
		} else {
			return courses.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The two extra rows get -1. Other rows parse the item's id string, which must be numeric
		// or parseLong throws.
		if (position + 3 > getCount()) {
			return -1;
		}
		if (clazzes != null && !clazzes.isEmpty()) {
			return Long.parseLong(clazzes.get(position).id);
		} else {
			return Long.parseLong(courses.get(position).id);
		}
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The trailing rows are bottom placeholders
        if (position + 1 == getCount() || position + 2 == getCount() && position % 2 == 0) {
            return LayoutInflater.from(context).inflate(R.layout.main_bottom_placeholder, null);
        }
        ViewHolder viewHolder;
        // Recycled views without a tag, such as placeholders, are not reused; a new item row is
        // inflated instead.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_course_recommend, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (AsyncImageView) convertView
                    .findViewById(R.id.icon);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.title);
            viewHolder.progressLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_progress);
            viewHolder.jobProgressBar = (ProgressBar) convertView
                    .findViewById(R.id.pb_job);
            viewHolder.jobProgressText = (TextView) convertView
                    .findViewById(R.id.tv_job_progress);
            viewHolder.creatorName = (TextView) convertView
                    .findViewById(R.id.creator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CourseRecommendAdapter.ViewHolder) convertView.getTag();

        }

        // An odd second-to-last row is made invisible and bound to the previous item's data, so it
        // keeps the same height. With a count of 7, row 5 shows item 4 hidden.
        if (position + 2 == getCount()) {
            convertView.setVisibility(View.INVISIBLE);
            position--;
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        // The creator line is teacherfactor followed by provideschool in parentheses, each added
        // only when non-empty; with neither set, the line is blank.
        String creatorName = "";
        Course course;
        if (clazzes != null && !clazzes.isEmpty()) {
            course = clazzes.get(position).course;
        } else {
            course = courses.get(position);
        }
        if (!TextUtils.isEmpty(course.teacherfactor)) {
            creatorName = creatorName + course.teacherfactor;
        }
        String imageUrl = course.imageurl;
        if (!TextUtils.isEmpty(imageUrl)) {
            // Replaces the /origin/ path segment with /340_202c/ in the image URL; URLs without
            // that segment pass through unchanged.
            imageUrl = imageUrl.replace("/origin/", "/340_202c/");
        }
        viewHolder.icon.setImageUrl(imageUrl);
        viewHolder.title.setText(course.name);
        if (!TextUtils.isEmpty(course.provideschool)) {
            creatorName += "(" + course.provideschool + ")";
        }
        viewHolder.creatorName.setText(creatorName);

        return convertView;
    }

	public ArrayList<Clazz> getClazzes() {
		return clazzes;
	}
	public void setClazzes(ArrayList<Clazz> clazzes) {
		this.clazzes = clazzes;
	}
	
	public ArrayList<Course> getCourses() {
		return courses;
	}
	public void setCourses(ArrayList<Course> courses) {
		this.courses = courses;
	}

	/**
	 * Child views of one item row, kept on the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {   
		AsyncImageView icon;
		TextView title;
		LinearLayout progressLayout;
		ProgressBar jobProgressBar;
		TextView jobProgressText;
		TextView creatorName;
	}
}
