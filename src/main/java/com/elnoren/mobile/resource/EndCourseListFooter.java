package com.elnoren.mobile.resource;

import android.content.Context;

import com.elnoren.mobile.common.LabelHeader;

/**
 * The my-courses list footer that leads to the ended courses: an icon and a label row, shown or
 * hidden with the list's state.
 */
public class EndCourseListFooter extends LabelHeader {

    public EndCourseListFooter(Context context) {
        super(context);
    }
}
