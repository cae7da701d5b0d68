/*
 * Keeps one pending listener in a single shared instance and passes one chapter pick to it.
 */
package com.elnoren.mobile.fanya.ui;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;

/**
 * Hands the chapters picked in CourseChapterSelectorActivity to whoever opened it; the listener
 * is told once and then forgotten.
 */
public class ChapterSelectorHelper {

    private static final ChapterSelectorHelper INSTANCE = new ChapterSelectorHelper();

    private OnChapterSelectedListener listener;

    public interface OnChapterSelectedListener {
        void onChapterSelected(Course course, ArrayList<Knowledge> list);
    }

    public static ChapterSelectorHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(OnChapterSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is read and cleared under the lock, so of two racing calls only one gets it.
     * The call itself runs outside the lock, and a listener set during it waits for the next pick.
     */
    public void notifySelected(Course course, ArrayList<Knowledge> list) {
        OnChapterSelectedListener l;
        synchronized (this) {
            l = listener;
            listener = null;
        }
        if (l != null) {
            l.onChapterSelected(course, list);
        }
    }
}
