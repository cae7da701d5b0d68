package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.note.NoteBook;

/**
 * The notes of one shared notebook: hosts {@link ShareNoteListFragment} for the notebook given as
 * noteBookCid/noteBookName or as a noteBook extra; without one it shows the friends' notes.
 */
public class ShareNoteListActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        Bundle args = extras();
        String cid = args.getString("noteBookCid");
        String name = args.getString("noteBookName");
        NoteBook noteBook = args.getParcelable("noteBook");
        if (cid == null && noteBook != null) {
            cid = noteBook.getCid();
            name = noteBook.getName();
        }
        Fragment fragment = ShareNoteListFragment.newInstance(cid, name, args.getString("kw"));
        if (fragment.getArguments() != null) {
            // The other extras (fpuid, title, userInfo...) reach the fragment as well.
            args.putString("noteBookCid", cid);
            args.putString("noteBookName", name);
            fragment.getArguments().putAll(args);
        }
        return fragment;
    }
}
