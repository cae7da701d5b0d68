/*
 * Shows the teacher's courses and classes in an expandable list, loading the courses on a worker
 * thread and handing them to the adapter on the UI thread. A child click goes through
 * ClazzClickListener to openClazz. openClazz stores the course in the static CourseClazzHolder,
 * loads the class on another worker thread and writes it to that holder. It starts the next screen
 * only when the class came back non-null. The loading flag stops a second click from starting a
 * parallel load.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherClassAdapter;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The teacher's courses with their classes (the activity form of TeacherClassFragment): a class
 * loads into CourseClazzHolder and then opens the screen ClazzClickListener prepared.
 */
public class TeacherClassActivity extends FragmentActivity {

    /**
     * Left package-private so ClazzClickListener can ask the adapter for the clicked Clazz.
     */
    TeacherClassAdapter classAdapter;
    /**
     * Only touched on the UI thread: set in openClazz and cleared inside the posted Runnable.
     */
    private boolean loading;

    /** A load the server answers with a verification request opens the captcha, as in TeacherClassFragment. */
    private final ChapterRemoteApi.ApiCallback verifyCallback = new ChapterRemoteApi.ApiCallback() {
        public void onResult(final JSONObject info, final boolean auth) {
            // The callback is given to loads that run on worker threads, so the captcha handling
            // is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    VerifyCodeHelper.handleVerifyResult(TeacherClassActivity.this, info, auth);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacherclass_activity);
        ExpandableListView classList = (ExpandableListView) findViewById(R.id.lv_class);
        classAdapter = new TeacherClassAdapter(this);
        classList.setAdapter(classAdapter);
        classList.setOnChildClickListener(new ClazzClickListener(this));
        // The network load stays off the UI thread; the adapter is changed only inside
        // runOnUiThread.
        new Thread() {
            public void run() {
                final ArrayList<Course> courses = ChapterRemoteApi.loadTeacherCourses(TeacherClassActivity.this, verifyCallback);
                runOnUiThread(new Runnable() {
                    public void run() {
                        classAdapter.setCourses(courses);
                        classAdapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    private void openClazz(final Clazz clazz, final Intent intent) {
        // A click while a class is loading is dropped, along with the intent built for it.
        if (loading) {
            return;
        }
        loading = true;
        // The course is stored before the thread starts because loadTeacherClazz receives it from
        // the holder as an argument.
        CourseClazzHolder.course = clazz.course;
        new Thread() {
            public void run() {
                // The loaded class goes into the static holder for the next screen to read; null
                // marks a failed load.
                CourseClazzHolder.clazz = ChapterRemoteApi.loadTeacherClazz(TeacherClassActivity.this, clazz.id, verifyCallback,
                        CourseClazzHolder.course);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Cleared before the null check, so after a failed load the user can tap
                        // again.
                        loading = false;
                        if (CourseClazzHolder.clazz == null) {
                            Toast.makeText(TeacherClassActivity.this, R.string.error_data, Toast.LENGTH_LONG).show();
                            return;
                        }
                        startActivity(intent);
                    }
                });
            }
        }.start();
    }

    /**
     * Child-click handler for a TeacherClassActivity list; it holds the activity and hands the chosen
     * Clazz and a prepared Intent to it.
     */
    static class ClazzClickListener implements ExpandableListView.OnChildClickListener {
        final TeacherClassActivity activity;

        ClazzClickListener(TeacherClassActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                int childPosition, long id) {
            Clazz clazz = this.activity.classAdapter.getClazz(groupPosition, childPosition);
            // Returning false leaves the click unhandled when the adapter has no Clazz at that group
            // and child position.
            if (clazz == null)
                return false;
            // The intent is only prepared here; openClazz starts it after the class has loaded.
            Intent intent = new Intent(this.activity, CourseKnowledgeActivity.class);
            intent.putExtra("from", 1);
            this.activity.openClazz(clazz, intent);
            // Returns true even when openClazz ignores the click because a load is running.
            return true;
        }
    }
}
