package com.elnoren.reader.pdz.note.core;

/**
 * A note the note view can select (it is then drawn with its brush's shadow).
 */
public interface NoteSelectable {
    void setSelected(boolean selected);

    boolean isSelected();
}
