package com.elnoren.mobile.note.model;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;

/**
 * EventBus event type "open this notebook (or, with none, the note list) from this screen".
 * NoteBookContext is the event posted; subscribers may take it under this type.
 */
public interface FolderFragment {

    Context getContext();

    NoteBook getNoteBook();
}
