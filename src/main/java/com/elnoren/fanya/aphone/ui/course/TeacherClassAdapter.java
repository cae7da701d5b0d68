/*
 * Feeds an expandable list with a teacher's courses as groups and each course's clazzList entries
 * as their children. setCourses copies the given courses into the adapter's own list. Every lookup
 * goes through getCourse and getClazz, which check bounds and return null instead of throwing, so
 * a course without classes shows as an empty group and an unknown position shows as a blank row.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * A teacher's courses, each with its classes under it (the course's clazzList).
 */
public class TeacherClassAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * The adapter's own list; only setCourses changes it.
     */
    private final List<Course> courses = new ArrayList<>();

    public TeacherClassAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the courses with the given entries, or with none for null; nothing is signalled
     * here, so the caller refreshes the list view.
     */
    public void setCourses(List<Course> courses) {
        this.courses.clear();
        if (courses != null) {
            this.courses.addAll(courses);
        }
    }

    public Course getCourse(int groupPosition) {
        // Out-of-range positions, negative ones included, give null.
        return groupPosition >= 0 && groupPosition < courses.size() ? courses.get(groupPosition) : null;
    }

    /**
     * The class at the position, or null where the course has no such class.
     */
    public Clazz getClazz(int groupPosition, int childPosition) {
        Course course = getCourse(groupPosition);
        if (course == null || course.clazzList == null || childPosition < 0
                || childPosition >= course.clazzList.size()) {
            return null;
        }
        return course.clazzList.get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return courses.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Course course = getCourse(groupPosition);
        // A null clazzList counts as no children.
        return course == null || course.clazzList == null ? 0 : course.clazzList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getCourse(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getClazz(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, and hasStableIds is false, so an id does not follow its item when the
        // list changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A TextView handed back for reuse just gets new text; any other view is replaced by a new
        // TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Course course = getCourse(groupPosition);
        view.setText(course == null ? "" : course.name);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Clazz clazz = getClazz(groupPosition, childPosition);
        // Shows name and student count, e.g. a class named "A" with 30 students reads "A (30)".
        view.setText(clazz == null ? "" : clazz.name + " (" + clazz.studentcount + ")");
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
