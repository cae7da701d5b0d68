package com.elnoren.mobile.note.ui;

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
}
