package com.elnoren.mobile.group;

/**
 * The special-topic ("special") part of a reply-to-me message (replyType 5): the page to open,
 * its course, and the group the special topic belongs to.
 */
public class SubjectReplyMe {
    private String openUrl;
    private String courseName;
    private long courseId;
    private int circleId;

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }
}
