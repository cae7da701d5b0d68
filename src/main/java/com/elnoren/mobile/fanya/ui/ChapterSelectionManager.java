package com.elnoren.mobile.fanya.ui;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;

/**
 * The chapter picker's listener under the name the web app's option bar uses: the chapters picked
 * (course list, then CourseChapterSelectorActivity) reach it through ChapterPicker, once.
 */
public class ChapterSelectionManager {

    private static final ChapterSelectionManager INSTANCE = new ChapterSelectionManager();

    public interface OnChaptersSelectedListener {
        void onChaptersSelected(Course course, ArrayList<Knowledge> selectedChapters);
    }

    public static ChapterSelectionManager getInstance() {
        return INSTANCE;
    }

    public void setListener(final OnChaptersSelectedListener listener) {
        ChapterPicker.getInstance().setListener(listener == null ? null : new ChapterPicker.ChapterSelectListener() {
            @Override
            public void onChapterSelected(Course course, ArrayList<Knowledge> list) {
                listener.onChaptersSelected(course, list);
            }
        });
    }
}
