package com.elnoren.mobile.fanya.ui;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;

/**
 * Carries the chapters a teacher picks from another course back to the chapter editor that asked
 * for them: the editor sets its callback, then opens the course list; the pick is handed over once.
 */
public class ChapterImporter {

    public interface ImportCallback {
        void onImported(Course newCourse, ArrayList<Knowledge> chapters);
    }

    private static ChapterImporter instance;

    private ImportCallback callback;

    public static synchronized ChapterImporter getInstance() {
        if (instance == null) {
            instance = new ChapterImporter();
        }
        return instance;
    }

    private ChapterImporter() {
    }

    public void setCallback(ImportCallback callback) {
        this.callback = callback;
    }

    public boolean isImporting() {
        return callback != null;
    }

    /**
     * Hands the picked course's chapters to the waiting editor; the callback is cleared after one
     * delivery.
     */
    public void importChapters(Course course, ArrayList<Knowledge> chapters) {
        ImportCallback current = callback;
        callback = null;
        if (current != null) {
            current.onImported(course, chapters);
        }
    }
}
