package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The note editor: hosts {@link NoteEditFragment2} with the intent's extras (note, noteBook,
 * editMode, action...) as its arguments, or, for a course's teaching plan (a courseId or classId,
 * as WriteTeachPlanProtocol and the plan's edit button send), {@link NoteEditorFragment}'s course
 * mode; the fragment sets the result and finishes.
 */
public class CreateNoteActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("courseId")) || !TextUtils.isEmpty(getIntent().getStringExtra("classId"))) {
            return withExtras(new NoteEditorFragment());
        }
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
