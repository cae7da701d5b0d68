package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Picks a notebook as a target (NoteBookSelectorFragment); the choice comes back as the result.
 */
public class NoteBookSelectorActivity extends NoteHostActivity {

    @Override
    protected Fragment createFragment(Bundle args) {
        return NoteBookSelectorFragment.newInstance(args);
    }
}
