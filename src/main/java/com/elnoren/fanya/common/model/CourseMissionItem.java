package com.elnoren.fanya.common.model;

import com.elnoren.mobile.R;

/**
 * The icons of the course's missions (class activities) in the task lists.
 */
public class CourseMissionItem {

    private CourseMissionItem() {
    }

    /**
     * An ended mission (status other than 0 not started and 1 running) shows grey, the others in
     * colour. Both defaults give way to the mission's own logo where it has one.
     */
    public static int getMissionIcon(int status, int activeType) {
        if (status != 0 && status != 1) {
            return R.drawable.course_task_default_gray;
        }
        return R.drawable.course_task_default_normal;
    }
}
