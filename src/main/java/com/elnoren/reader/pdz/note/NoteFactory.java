/*
 * Turns a brush's kind into a new, empty shape of the matching class; NoteData and NoteView both
 * build their shapes through it.
 */
package com.elnoren.reader.pdz.note;

import com.elnoren.reader.pdz.note.core.NoteBrush;
import com.elnoren.reader.pdz.note.shapes.FreedomLine;
import com.elnoren.reader.pdz.note.shapes.HighLightLine;
import com.elnoren.reader.pdz.note.shapes.HighLightRect;
import com.elnoren.reader.pdz.note.shapes.NoteIcon;
import com.elnoren.reader.pdz.note.shapes.NoteShape;
import com.elnoren.reader.pdz.note.shapes.StraightLine;

public class NoteFactory {
    public static NoteShape createNote(NoteBrush tool) {
        // Five kinds map to their own class. KIND_NONE, KIND_6 and any unlisted value fall through
        // to a FreedomLine, so the result is never null. A new kind needs a case here, or it
        // quietly becomes a freehand line.
        switch (tool.getKind()) {
            case NoteTool.KIND_HIGHLIGHT_LINE:
                return new HighLightLine();
            case NoteTool.KIND_NOTE_ICON:
                return new NoteIcon();
            case NoteTool.KIND_STRAIGHT_LINE:
                return new StraightLine();
            case NoteTool.KIND_HIGHLIGHT_RECT:
                return new HighLightRect();
            case NoteTool.KIND_FREEDOM_LINE:
                return new FreedomLine();
        }
        return new FreedomLine();
    }
}
