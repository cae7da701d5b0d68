/*
 * Wraps one AttChatCourse set once in the constructor; a null course is stored and returned as is.
 */
package com.elnoren.mobile.chat.event;

import com.elnoren.mobile.chat.AttChatCourse;

public class CourseHolder {
    private AttChatCourse course;

    public AttChatCourse getCourse() {
        return course;
    }

    public CourseHolder(AttChatCourse course) {
        this.course = course;
    }
}
