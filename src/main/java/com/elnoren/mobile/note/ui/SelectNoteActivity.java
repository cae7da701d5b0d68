package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Picks notes (NoteListFragment in choice mode, as the args say); the picked notes come back as the result.
 */
public class SelectNoteActivity extends NoteHostActivity {

    @Override
    protected Fragment createFragment(Bundle args) {
        return NoteListFragment.newInstance(args);
    }
}
