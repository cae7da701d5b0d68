package com.elnoren.reader.pdz.note.core;

/**
 * A note drawn on a page, as a brush sets up its paint for it and the note view reports it
 * selected.
 */
public interface NoteItem {
}
