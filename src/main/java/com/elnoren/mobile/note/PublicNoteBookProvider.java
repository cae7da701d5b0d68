/*
 * Returns the public notebook, creating it or correcting its state when needed. It looks for a
 * notebook named "公开笔记", then one named "共享", both with a null first argument. If neither exists,
 * it inserts a new "公开笔记" with opened state 3; if one exists with another state, it sets the state
 * to 3. Either change is saved through NoteBookDao and then queued for upload through
 * NoteSyncManager.
 */
package com.elnoren.mobile.note;

import android.content.Context;

import com.elnoren.mobile.note.data.NoteBookDao;

import java.util.UUID;

public class PublicNoteBookProvider {

    private Context context;

    public PublicNoteBookProvider(Context context) {
        this.context = context;
    }

    public NoteBook getPublicNoteBook() {

        NoteBookDao noteBookDao = NoteBookDao.getInstance(context);
        NoteBook publicBook = noteBookDao.findNoteBookByName(null, "公开笔记");
        if (publicBook == null) {
            publicBook = noteBookDao.findNoteBookByName(null, "共享");
        }
        if (publicBook == null) {
            publicBook = new NoteBook();
            publicBook.setName("公开笔记");
            publicBook.setOpenedState(3);
            noteBookDao.insertNoteBook(publicBook);
            String classID = UUID.randomUUID().toString();
            // The random UUID goes in as syncOptions, the first argument, and classID gets
            // "type_commit_notebook", which selects the notebook upload.
            NoteSyncManager.getInstance(context).commitByType(classID, "type_commit_notebook", publicBook.getCid());
        } else {
            if (publicBook.getOpenedState() != 3) {
                publicBook.setOpenedState(3);
                noteBookDao.updateNoteBook(publicBook);
                String classID = UUID.randomUUID().toString();
                NoteSyncManager.getInstance(context).commitByType(classID, "type_commit_notebook", publicBook.getCid());
            }
        }

        return publicBook;
    }


}
