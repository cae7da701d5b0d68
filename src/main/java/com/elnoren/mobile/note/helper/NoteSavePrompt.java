/*
 * Handles leaving a note editor. It looks for a temporary note (status 5) tied to relationId and
 * either acts on it silently or asks the user through a bottom popup whether to keep it. Keeping
 * deletes the temporary row, stores the same note under a new random cid with edit status 3, and
 * starts an upload; deleting only removes the row. Outcomes go to the one listener held by the
 * singleton, which each setListener call replaces.
 */
package com.elnoren.mobile.note.helper;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityStack;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.mobile.note.ui.ContactPopupWindow;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils;

import java.util.List;
import java.util.UUID;

public class NoteSavePrompt {

    private static NoteSavePrompt instance;
    /**
     * Assigned on each handleNoteExit and read later by the dialog callbacks and saveAsNewNote, so
     * handleNoteExit must run before them.
     */
    private NoteDao noteManager;
    private String lastText = "";
    private int type;
    private NoteSaveListener listener;

    public static NoteSavePrompt getInstance() {
        if (instance == null) {
            instance = new NoteSavePrompt();
        }
        return instance;
    }

    public void setListener(NoteSaveListener listener) {
        this.listener = listener;
    }

    /**
     * Empty relationId or no temporary note: onNoNote. A note with showDialog false: saved only
     * when save is true, then onNoNote. A note with showDialog true: the popup decides, and the
     * callback matches the choice.
     */
    public void handleNoteExit(final Context context, int type, String relationId, boolean showDialog, boolean save) {
        noteManager = NoteDao.getInstance(context);
        if (!StringUtils.isEmpty(relationId)) {
            // 先检查本地的数据库，是否存在相同模块的临时笔记，如果存在，则弹窗接收输入保存
            List<Note> notes = noteManager.getNotesByStatusAndRelation(5, relationId);
            if (notes != null && !notes.isEmpty()) {
                if (!showDialog) {
                    if (save) {
                        saveAsNewNote(notes.get(0), context);
                    }
                    if (listener != null) {
                        listener.onNoNote();
                    }
                    return;
                }
                // When several temporary notes match, only the first is offered; the others stay
                // in the database.
                showSaveDialog(notes.get(0), type, context);
            } else {
                if (listener != null) {
                    listener.onNoNote();
                }
            }
        } else {
            if (listener != null) {
                listener.onNoNote();
            }
        }
    }

    private void showSaveDialog(final Note _note, int type, final Context context) {
        final Activity activity = ActivityStack.getInstance().getCurrentActivity();
        // With no current activity nothing is shown and the listener receives no callback.
        if (activity == null) {
            return;
        }
        // A new dialog is created for each prompt, so its message reflects the current type and it
        // is not kept by the singleton.
        final ContactPopupWindow dialog = new ContactPopupWindow(context);
        {
            // Types 3 and 4 get their own wording; every other type gets the general prompt.
            if (type == 3) {
                dialog.setMessage("是否保存读书笔记？");
            } else if (type == 4) {
                dialog.setMessage("是否保存课堂笔记？");
            } else {
                dialog.setMessage("是否保存笔记？");
            }
            dialog.setConfirmText(context.getString(R.string.note_Save));
        }
        dialog.setChoiceListener(new ContactPopupWindow.ChoiceActionListener() {
            @Override
            public void onDelete() {
                noteManager.deleteNote(_note);
                if (listener != null) {
                    listener.onDelete();
                }
            }

            @Override
            public void onSave() {
                saveAsNewNote(_note, context);
                if (listener != null) {
                    listener.onSave();
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Deleting first and then saving under a fresh UUID cid makes the note a new record instead of
     * an update to the temporary row; the upload is started with a null callback, so its result
     * does not come back here.
     */
    private void saveAsNewNote(Note note, Context context) {
        noteManager.deleteNote(note);
        note.setCid(UUID.randomUUID().toString());
        note.setEditStatus(3);
        noteManager.saveNoteDefault(note);
        NoteSearchManager.getInstance(context).uploadNote(note.getCid(), (TaskCallback) null);
    }

    public interface NoteSaveListener {
        void onSave();

        void onDelete();

        void onCancel();

        void onNoNote();
    }
}
