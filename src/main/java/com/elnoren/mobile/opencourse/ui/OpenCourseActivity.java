/*
 * Opens a single ListView backed by a string adapter and starts one recommendation request. Each
 * item the task reports through onUpdateProgress becomes one row.
 */
package com.elnoren.mobile.opencourse.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.elnoren.mobile.opencourse.OpenCourseRecommendTask;
import com.gartetor.task.TaskCallbackAdapter;

import java.util.ArrayList;

/**
 * The open-course home: lists the recommended open courses (videoRecoms) by name and lecturer.
 */
public class OpenCourseActivity extends KeyboardAwareActivity {
    /**
     * Only the first page is requested, so at most this many rows are asked for.
     */
    private static final int PAGE_SIZE = 20;

    private ArrayAdapter<String> adapter;
    private OpenCourseRecommendTask recommendTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        // ArrayAdapter.add needs a mutable backing list. A fixed-size list here would throw
        // UnsupportedOperationException on the first add.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        recommendTask = new OpenCourseRecommendTask();
        recommendTask.setTaskCallback(new TaskCallbackAdapter() {
            @Override
            public void onUpdateProgress(Object progress) {
                // The cast assumes each progress value the task publishes is an
                // OpenCourseRecommendInfo.
                OpenCourseRecommendInfo info = (OpenCourseRecommendInfo) progress;
                String lecturer = info.getLecturer();
                // For example, name "Algebra" with lecturer "X" gives "Algebra - X", while an
                // empty lecturer gives just "Algebra".
                adapter.add(lecturer == null || lecturer.length() == 0
                        ? info.getVideoname() : info.getVideoname() + " - " + lecturer);
            }
        });
        recommendTask.execute(String.format(ApiUrls2.videoRecomsUrl, 1, PAGE_SIZE));
    }

    @Override
    protected void onDestroy() {
        // Cancelling on destroy stops the task from feeding rows to an adapter whose screen is
        // gone.
        if (recommendTask != null) {
            recommendTask.cancel(true);
        }
        super.onDestroy();
    }
}
