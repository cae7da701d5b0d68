/*
 * Shows the settings of one course as a list. The course and the user's authority come from the
 * intent and are handed to a CourseManageAdapter that draws from the shared items list.
 * CourseTeacherListModel supplies the rows for the course's id as LiveData. Each time that data
 * changes, the observer replaces the whole list and redraws. Without a course the screen closes
 * right after its list is set up.
 */
package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.viewmodel.CourseTeacherListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the course of the "course" extra (with the user's "authority" in it): its
 * teachers and assistants as the server lists them (CourseTeacherListModel), in a CourseManageAdapter.
 */
public class TeacherCourseMangeActivity extends KeyboardAwareActivity {

    /**
     * The activity owns this list and hands it to the adapter by reference, so the observer
     * refills it in place and then notifies; the adapter never gets a new list.
     */
    private final List<CourseManageItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Course course = getIntent().getParcelableExtra("course");
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        final CourseManageAdapter adapter = new CourseManageAdapter(items, this);
        adapter.setCourse(course);
        adapter.setAuthority((CourseAuthority) getIntent().getParcelableExtra("authority"));
        list.setAdapter(adapter);
        setContentView(list);
        // The query below needs course.id, so a missing course finishes the screen, and the return
        // keeps that id from being read.
        if (course == null) {
            finish();
            return;
        }
        ViewModelProviders.of(this).get(CourseTeacherListModel.class).getManageItems(course.id)
                .observe(this, new Observer<List<CourseManageItem>>() {
                    @Override
                    public void onChanged(@Nullable List<CourseManageItem> loaded) {
                        // A null load empties the list rather than keeping the old rows.
                        items.clear();
                        if (loaded != null) {
                            items.addAll(loaded);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
