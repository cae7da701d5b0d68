package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.note.NoteBook;

/**
 * The notes of one shared notebook: hosts {@link ShareNoteListFragment} for the notebook given as
 * noteBookCid/noteBookName or as a noteBook extra; without one it shows the friends' notes.
 */
public class ShareNoteListActivity extends KeyboardAwareActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        String cid = args.getString("noteBookCid");
        String name = args.getString("noteBookName");
        NoteBook noteBook = args.getParcelable("noteBook");
        if (cid == null && noteBook != null) {
            cid = noteBook.getCid();
            name = noteBook.getName();
        }
        fragment = ShareNoteListFragment.newInstance(cid, name, args.getString("kw"));
        if (fragment.getArguments() != null) {
            // The other extras (fpuid, title, userInfo...) reach the fragment as well.
            args.putString("noteBookCid", cid);
            args.putString("noteBookName", name);
            fragment.getArguments().putAll(args);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
