package com.elnoren.mobile.fanya.ui;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;

/**
 * Hands the chapters picked for the rich editor (course list, then CourseChapterSelectorActivity)
 * to the editor; the listener is told once and then forgotten.
 */
public class ChapterPicker {

    private static final ChapterPicker INSTANCE = new ChapterPicker();

    private ChapterSelectListener listener;

    public interface ChapterSelectListener {
        void onChapterSelected(Course course, ArrayList<Knowledge> list);
    }

    public static ChapterPicker getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(ChapterSelectListener listener) {
        this.listener = listener;
    }

    public void notifySelected(Course course, ArrayList<Knowledge> list) {
        ChapterSelectListener l;
        synchronized (this) {
            l = listener;
            listener = null;
        }
        if (l != null) {
            l.onChapterSelected(course, list);
        }
    }
}
