package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteInfo;

/**
 * A note row of a shared notebook's list: the note row (NewNoteItem) bound to a NoteInfo, its
 * praise, reply and share taps going to the list's NoteItemListener. Inside a notebook the row
 * leaves out the notebook name.
 */
public class ShareNoteItemView extends NewNoteItem {

    /** The shared-list screen's callbacks; see NoteActionListener for the names it may override. */
    public interface NoteItemListener extends NoteActionListener {
    }

    private boolean fromNoteBook;

    public ShareNoteItemView(Context context) {
        super(context);
    }

    public ShareNoteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        bindNote(noteInfo, !fromNoteBook);
    }

    public void setContentItemListener(final NoteItemListener listener) {
        if (listener == null) {
            setContentItemListener((NewNoteItem.ContentItemListener) null);
            return;
        }
        setContentItemListener(new NewNoteItem.ContentItemListener() {
            @Override
            public void onPraiseClick(NoteInfo note) {
                listener.onPraiseClick(note);
            }

            @Override
            public void onReplyClick(NoteInfo note) {
                listener.onLastReplyClick(note);
            }

            @Override
            public void onShareClick(NoteInfo note) {
                listener.onShareClick(note);
            }
        });
    }
}
