package com.elnoren.mobile.fanya;

import android.content.Context;

import com.android.common.utils.HttpUtils;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.gartetor.util.StringUtils;

/**
 * Tells the course server, off the main thread, that a user joins a course he opened from a card
 * or notice, or that he visited it. Nothing is sent without a course id and a user.
 */
public class CourseJoiner {

    private final Context context;

    public CourseJoiner(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void joinCourse(String courseId, String puid) {
        send(courseId, puid, FanyaUrls.joinCourseUrl(courseId, puid));
    }

    public void reportCourseAccess(String courseId, String puid) {
        send(courseId, puid, FanyaUrls.courseAccessUrl(courseId, puid));
    }

    private void send(String courseId, String puid, final String url) {
        if (StringUtils.isBlank(courseId) || StringUtils.isBlank(puid)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils.httpGet(url, null);
            }
        }).start();
    }
}
