/*
 * Opens the course preparation list for a course the page names by courseId and courseName. Only
 * those two values are copied into a new Course, which is passed to CoursePreparationListActivity
 * as a Parcelable extra.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.fanya.aphone.ui.course.CoursePreparationListActivity;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启共享课资料
 */
@JsProtocol(protocolName = "CLIENT_COURSE_SHARED_LIB")
public class OpenCourseSharedLib extends BaseJsProtocol {
    public OpenCourseSharedLib(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String paramJson) {
        openCourse(paramJson);
    }

    public void openCourse(String paramJson) {
        try {
            // Empty input returns at once, and malformed JSON is only logged. Missing keys give
            // empty strings rather than failing.
            if (StringUtils.isEmpty(paramJson)) {
                return;
            }
            JSONObject jsContent = new JSONObject(paramJson);
            String courseId = jsContent.optString("courseId");
            String courseName = jsContent.optString("courseName");
            Course course = new Course();
            course.id = courseId;
            course.name = courseName;
            Intent intent = new Intent(activity, CoursePreparationListActivity.class);
            // The cast selects the Parcelable overload of putExtra.
            intent.putExtra("course", (Parcelable) course);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
