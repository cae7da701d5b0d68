package com.elnoren.reader.pdz.note.core;

import android.graphics.RectF;

import com.elnoren.reader.pdz.note.NoteConfig;
import com.elnoren.reader.pdz.note.shapes.NoteShape;

import java.util.List;

/**
 * The layer over a page that holds its notes (NoteView): where notes may go, the mapping from
 * window to note coordinates, the pen settings and the page's scale and offset, and what it does
 * when a note is clicked, edited or deleted.
 */
public interface NoteHost {
    RectF getLimitRectF();

    float toNoteX(float windowX);

    float toNoteY(float windowY);

    void setConfig(NoteConfig config);

    void setNoteScale(float scale);

    void setOffset(float xf, float yf);

    void updateLayout(float xf, float yf);

    void addNotes(int pageIndex, List<NoteShape> notes);

    void onNoteClicked(NoteShape note);

    void onNoteDeleted(NoteShape note);

    void onNoteEdited(NoteShape note);

    void dismissSelection();

    void clearNotes();
}
