package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.gartetor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a course from the course info a chat or notice card carries (JSON with courseid, classid,
 * coursename, imageUrl, teacherfactor, bbsid, chatid): the teacher's course page or the student's.
 */
public class CourseLauncher {

    public static void launchTeacherCourse(Context context, String courseInfoJson) {
        Clazz clazz = toClazz(courseInfoJson);
        if (context == null || clazz == null) {
            return;
        }
        Intent intent = new Intent(context, TeacherCourseActivity.class);
        intent.putExtra("course", (Parcelable) clazz.course);
        if (!StringUtils.isBlank(clazz.id)) {
            intent.putExtra("courseClazz", (Parcelable) clazz);
        }
        start(context, intent);
    }

    public static void launchStudentCourse(Context context, String courseInfoJson) {
        Clazz clazz = toClazz(courseInfoJson);
        if (context == null || clazz == null) {
            return;
        }
        Intent intent = new Intent(context, StudentCourseActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The class and its course from the course info; null when the JSON is unreadable or names no
     * course.
     */
    static Clazz toClazz(String courseInfoJson) {
        if (StringUtils.isBlank(courseInfoJson)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(courseInfoJson);
            String courseId = json.optString("courseid");
            if (StringUtils.isBlank(courseId)) {
                return null;
            }
            Clazz clazz = new Clazz();
            clazz.id = json.optString("classid");
            clazz.bbsid = json.optString("bbsid");
            clazz.chatid = json.optString("chatid");
            clazz.classscore = json.optInt("classscore");
            clazz.name = json.optString("clazzName");
            Course course = clazz.course;
            course.id = courseId;
            course.name = json.optString("coursename");
            course.imageurl = json.optString("imageUrl");
            course.teacherfactor = json.optString("teacherfactor");
            course.bbsid = clazz.bbsid;
            course.classscore = clazz.classscore;
            clazz.courseid = courseId;
            return clazz;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
