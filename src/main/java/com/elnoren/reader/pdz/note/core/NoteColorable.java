package com.elnoren.reader.pdz.note.core;

/**
 * A note colour that a brush takes as its colour source.
 */
public interface NoteColorable {

    NoteColorable applyTo(NoteBrush brush);

    int getColor();
}
