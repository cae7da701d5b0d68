/*
 * Binds Course objects to rows inflated from item_my_course, showing each course's name, teacher
 * text, cover image, and a student count and tag taken from its classes. Rows are recycled through
 * a CourseViewHolder stored as the view's tag, so child views are looked up only when a row is
 * inflated. Before GroupAvatar loads the cover, its URL is rewritten to a 100_100 size segment.
 */
package com.elnoren.mobile.notify.ui;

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
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupAvatar;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 课程列表适配器
 * 
 */


@SuppressWarnings("rawtypes")
public class CourseAdapter extends BaseAdapter {
    /**
     * Kept by reference; a null list shows as zero rows.
     */
    private List<Course> courses;
    
    private CourseSelectListener listener;

    public interface CourseSelectListener {
        public void onCourseClick(Course course);
    }

    @Override
    public Object getItem(int position) {
        return getCourse(position);
    }

    public CourseAdapter(List<Course> courses) {
        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    /**
     * Indexes the list directly, so position must be in 0..getCount()-1; getItem and getView both
     * go through here.
     */
    public Course getCourse(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        CourseViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent; the holder is created once per inflated row and cached in
            // its tag for later reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_course, null);
            holder = new CourseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }
        final Course course = getCourse(position);
        // The loop below iterates this list, so it must be non-null.
        List<Clazz> clazzList=course.clazzList;
        // Each class overwrites the count and the tag, so only the last class in clazzList is
        // shown. With an empty list, the count is cleared and the tag is hidden.
        holder.countView.setText("");
        holder.tagView.setVisibility(View.GONE);
        for(Clazz clazz:clazzList) {
            holder.countView.setText(clazz.studentcount+"");
            if(clazz.state==1){
                holder.tagView.setVisibility(View.VISIBLE);
            }else{
                holder.tagView.setVisibility(View.GONE);
            }
        }
        holder.nameView.setText(course.name);
        holder.introView.setText(course.teacherfactor);
        // course.imageurl is read directly and must be non-null. Every occurrence of "origin" is
        // replaced. Otherwise, for star3 URLs, the first size segment is swapped, so a part such
        // as 800_600cQ50 becomes 100_100c. URLs with neither marker pass through unchanged.
        String imageUrl = course.imageurl;
        if (course.imageurl.contains("origin")) {
            imageUrl = course.imageurl.replace("origin", "100_100cQ50");
        } else if (course.imageurl.contains("star3")) {
            // Matches two numbers of at least two digits, each starting 1-9, joined by an
            // underscore, followed by any run of the characters c, | or f and then any run of Q, 5
            // or 0.
            Pattern p = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
            Matcher m = p.matcher(course.imageurl);
            imageUrl = m.replaceFirst("100_100c");
        }
        holder.avatar.setImage(imageUrl);
        return convertView;
    }

    public void setOnCourseClickListener(CourseSelectListener listener) {
        this.listener = listener;
    }

    public static class CourseViewHolder {
        public CheckBox checkBox;
        public View rootView;
        public GroupAvatar avatar;
        public TextView nameView;
        public TextView introView;
        public TextView checkArea;
        public ImageView nextIcon;
        public TextView tagView;
        public TextView countView;

        public CourseViewHolder(View rootView) {
            this.rootView = rootView;
            this.nextIcon = (ImageView) rootView.findViewById(R.id.icon_next);
            this.countView = (TextView) rootView.findViewById(R.id.tv_num_count);
            this.checkBox = (CheckBox) rootView.findViewById(R.id.cb_selected);
            this.avatar = (GroupAvatar) rootView.findViewById(R.id.ivIcon);
            this.nameView = (TextView) rootView.findViewById(R.id.tvName);
            this.introView = (TextView) rootView.findViewById(R.id.tvIntroduction);
            this.checkArea = (TextView) rootView.findViewById(R.id.vCheckArea);
            this.tagView = (TextView) rootView.findViewById(R.id.tvTagSelf);
        }
    }
}
