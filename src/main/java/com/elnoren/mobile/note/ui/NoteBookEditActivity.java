package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Creates or edits a notebook given as noteBook (under pNoteBook): its name, sharing and members (NoteEditFragment).
 */
public class NoteBookEditActivity extends NoteHostActivity {

    @Override
    protected Fragment createFragment(Bundle args) {
        return new NoteEditFragment();
    }
}
