/*
 * Every method answers with a constant or does nothing. While this callback is in place, the
 * reader has no user id to key data by, no home folder, no package name and no way to unpack a
 * PDZX file.
 */
package com.elnoren.reader;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;

import com.elnoren.reader.epub.MarkNoteListener;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;

import java.io.File;
import java.util.List;

/**
 * The reader's callback until the host app sets its own (CReader.init): no user is signed in, so
 * nothing is kept per user and the note, share and sync actions that need the host do nothing.
 */
public class DefaultReaderCallback implements CReaderCallback {

    @NonNull
    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public int getUniqueId() {
        return 0;
    }

    @Override
    public File getHomeFolder() {
        return null;
    }

    @Override
    public boolean isOneUserDb() {
        // Reports a single-user database, and the user id above is fixed as well.
        return true;
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public boolean unzipPdzx(Application application, File pdzxFile, File targetDir) throws Throwable {
        // Returns false without reading either file, so a PDZX book is never unpacked through this
        // callback.
        return false;
    }

    @Override
    public void openNote(Activity activity, CBook book, PageMark pageMark, int requestCode) {
    }

    @Override
    public void share(Activity activity, CBook book, String content, int requestCode) {
    }

    @Override
    public void takeNotes(Activity activity, CBook book, PageMark pageMark, int requestCode) {
    }

    @Override
    public void editNote(Activity activity, CBook book, PageMark pageMark, int requestCode) {
    }

    /**
     * Neither loadNote nor loadNotes calls its noteListener, so a caller waiting on it gets no
     * answer.
     */
    @Override
    public void loadNote(Activity activity, CBook book, PageMark pageMark, MarkNoteListener noteListener) {
    }

    @Override
    public void loadNotes(Activity activity, CBook book, List<PageMark> pageMarks, MarkNoteListener noteListener) {
    }

    /**
     * The listener is never called, so no deletion is reported.
     */
    @Override
    public void deleteNote(Activity activity, CBook book, PageMark pageMark, NoteDeleteListener listener) {
    }

    @Override
    public void statisticalAnalysis() {
    }
}
