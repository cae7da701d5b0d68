package com.elnoren.mobile.note;

import android.content.Context;

import com.elnoren.mobile.note.data.NoteBookDao;

import java.util.UUID;

/**
 * The user's default notebook: the top-level notebook of that name, made (private, stored
 * locally to be synced) the first time a note is moved into it.
 */
public class NoteBookDefaults {

    static final String DEFAULT_NAME = "个人笔记";

    private final NoteBookDao noteBookDao;

    public NoteBookDefaults(Context context) {
        noteBookDao = NoteBookDao.getInstance(context);
    }

    public NoteBook getDefaultNoteBook() {
        NoteBook noteBook = noteBookDao.findNoteBookByName("", DEFAULT_NAME);
        if (noteBook != null) {
            return noteBook;
        }
        noteBook = new NoteBook();
        noteBook.setCid(UUID.randomUUID().toString());
        noteBook.setName(DEFAULT_NAME);
        noteBook.setPcid("");
        noteBook.setOpenedState(0);
        long now = System.currentTimeMillis();
        noteBook.setCreateTime(now);
        noteBook.setUpdateTime(now);
        noteBookDao.saveOrUpdate(noteBook);
        return noteBook;
    }
}
