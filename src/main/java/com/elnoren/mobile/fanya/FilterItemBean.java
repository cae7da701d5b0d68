package com.elnoren.mobile.fanya;

/**
 * An option of the mission filter popup. filterType 1 is a course (courseId), 4 the "more" entry
 * that unfolds its section.
 */
public class FilterItemBean {

    private String name;
    private int filterType;
    private String courseId;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
