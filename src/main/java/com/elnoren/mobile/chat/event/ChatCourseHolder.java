/*
 * Bundles a Context, a label, an index and an optional course into one value; there are no
 * setters, so all four stay as built.
 */
package com.elnoren.mobile.chat.event;

import android.content.Context;

import com.elnoren.mobile.chat.AttChatCourse;

public class ChatCourseHolder {
    private Context context;
    private String label;
    private int index;
    private AttChatCourse course;

    public ChatCourseHolder(Context context, String label, AttChatCourse course, int index) {
        this.context = context;
        this.label = label;
        this.course = course;
        this.index = index;
    }

    /**
     * Leaves course null, so getCourse returns null for holders built this way and callers must
     * check before use.
     */
    public ChatCourseHolder(Context context, String label, int index) {
        this.context = context;
        this.label = label;
        this.index = index;
    }

    public Context getContext() {
        return context;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public AttChatCourse getCourse() {
        return course;
    }

}
