/*
 * Plain holder for one recommended video and its lecturer, with no parcelling or logic. Every
 * field has a getter and setter pair. OpenCourseActivity reads only videoname and lecturer to
 * build a list row.
 */
package com.elnoren.mobile.opencourse;

/**
 * One recommended open course as videoRecoms sends it: the video (id, name, covers, summary, period) and its lecturer and college.
 */
public class OpenCourseRecommendInfo {
    /**
     * Held as an int, so it is 0 until set.
     */
    private int videoid;
    private String videoname;
    private String videocover;
    private String videobigcover;
    private String summary;
    /**
     * Held as an int, so it is 0 until set. Its unit is not fixed anywhere in this class.
     */
    private int period;
    /**
     * OpenCourseActivity appends this after the video name. When it is null or empty, the row
     * shows the name alone.
     */
    private String lecturer;
    /**
     * A separate image address from videocover and videobigcover. It belongs to the lecturer, not
     * to the video.
     */
    private String lecturerCover;
    private String instructors;
    private String college;
    private String keyword;
    private String searchtag;
    /**
     * Kept as a string like position, so these fields are carried as received rather than used for
     * ordering here.
     */
    private String sort;
    private String source;
    private String position;

    /**
     * No-argument constructor. Strings start null and ints start 0 until the setters run.
     */
    public OpenCourseRecommendInfo() {
    }

    public int getVideoid() {
        return videoid;
    }

    public void setVideoid(int videoid) {
        this.videoid = videoid;
    }

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public String getVideocover() {
        return videocover;
    }

    public void setVideocover(String videocover) {
        this.videocover = videocover;
    }

    public String getVideobigcover() {
        return videobigcover;
    }

    public void setVideobigcover(String videobigcover) {
        this.videobigcover = videobigcover;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getLecturer() {
        return lecturer;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public String getLecturerCover() {
        return lecturerCover;
    }

    public void setLecturerCover(String lecturerCover) {
        this.lecturerCover = lecturerCover;
    }

    public String getInstructors() {
        return instructors;
    }

    public void setInstructors(String instructors) {
        this.instructors = instructors;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSearchtag() {
        return searchtag;
    }

    public void setSearchtag(String searchtag) {
        this.searchtag = searchtag;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
