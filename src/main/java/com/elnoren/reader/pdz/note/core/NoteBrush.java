package com.elnoren.reader.pdz.note.core;

import android.graphics.Paint;

/**
 * A pen for page notes: its kind (NoteTool.KIND_*), colour source, width and shadow, and the
 * Paint it draws a note with.
 */
public interface NoteBrush {

    NoteBrush setupPaint(NoteItem note);

    NoteBrush setColorSource(NoteColorable color);

    NoteBrush setWidth(float width);

    NoteBrush setShadow(boolean shadow);

    int getKind();

    NoteColorable getColorSource();

    float getWidth();

    Paint getPaint();
}
