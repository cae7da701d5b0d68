package com.elnoren.mobile.note.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The note detail screen: hosts {@link ShowNoteFragment} with the intent's extras (noteId or
 * noteInfo, replyId, msgId...) as its arguments.
 */
public class ShowNoteActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return ShowNoteFragment.newInstance(extras());
    }
}
