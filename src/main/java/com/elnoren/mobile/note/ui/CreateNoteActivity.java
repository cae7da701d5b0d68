package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The note editor: hosts {@link NoteEditFragment2} with the intent's extras (note, noteBook,
 * editMode, action...) as its arguments; the fragment sets the result and finishes.
 */
public class CreateNoteActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return withExtras(new NoteEditFragment2());
    }

    /** Screens the editor starts from the activity (the notebook and note pickers) answer to the editor too. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
