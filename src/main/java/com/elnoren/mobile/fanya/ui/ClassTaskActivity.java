package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * A class's activities and tasks: a ClassTaskFragment for the "clazz" and "course" extras. It
 * answers RESULT_STAY, so the teacher's course page that opened it stays open on return.
 */
public class ClassTaskActivity extends FragmentContainerActivity {

    public static final int RESULT_STAY = 2;

    /**
     * Opens the task page of a class known only by its id and its course's id.
     */
    public static void start(Context context, String clazzId, String courseId, int from) {
        Course course = new Course();
        course.id = courseId;
        Clazz clazz = new Clazz();
        clazz.id = clazzId;
        clazz.course = course;
        Intent intent = new Intent(context, ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("from", from);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", ClassTaskFragment.class.getName());
        super.onCreate(savedInstanceState);
        setResult(RESULT_STAY);
    }

    /**
     * Loads the task list again from its first page.
     */
    public void refresh() {
        if (fragment instanceof ClassTaskFragment && fragment.isAdded()) {
            ((ClassTaskFragment) fragment).loadTaskList(true);
        }
    }
}
