package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;

/**
 * The draft box: the note list of the in-memory notebook with cid "-2", which lists the notes
 * with edit status 5. The arguments' isSaveDraft and isShowSaveDraftPmt go on to the editor.
 */
public class DraftBoxFragment extends NoteListFragment {

    @Override
    public void onAttach(Activity activity) {
        // Like NoteListFragment, this needs arguments (FragmentLauncher always passes them).
        Bundle args = getArguments();
        if (args != null && args.getParcelable("noteBook") == null) {
            NoteBook book = new NoteBook();
            book.setName(activity.getString(R.string.comment_draftbox));
            book.setOpenedState(0);
            book.setCid("-2");
            args.putParcelable("noteBook", book);
        }
        super.onAttach(activity);
    }
}
