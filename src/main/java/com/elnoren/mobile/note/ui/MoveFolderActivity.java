package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Picks the notebook to move notes or a notebook into (MoveFolderFragment); the choice comes back as the result.
 */
public class MoveFolderActivity extends NoteHostActivity {

    @Override
    protected Fragment createFragment(Bundle args) {
        return MoveFolderFragment.newInstance(args);
    }
}
