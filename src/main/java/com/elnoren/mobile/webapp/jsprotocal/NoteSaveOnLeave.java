/*
 * Remembers the urlType and relateId last sent by the web layer and checks them when isEnabled is
 * asked. For urlType 3 with a non-blank relateId, a status-5 note linked to that ID makes
 * isEnabled show a bottom popup and return false instead of deferring to the base class. Choosing
 * save or discard in the popup resets the stored values and finishes the activity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.view.Gravity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.mobile.note.ui.ContactPopupWindow;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.task.TaskCallback;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_CHECK_URL_TYPE")
public class NoteSaveOnLeave extends BaseJsProtocol {

    /**
     * urlType and relateId persist between calls; a payload missing either key sets it to 0 or ""
     * through the opt defaults.
     */
    private int urlType;
    private String relateId = "";
    /**
     * The popup is created on first use and reused afterwards.
     */
    private ContactPopupWindow noteDialog;
    private NoteDao noteManager;

    public NoteSaveOnLeave(Activity activity, WebClient webClient) {
        super(activity, webClient);
        noteManager = NoteDao.getInstance(activity);
    }

    @Override
    public void handleProtocol(String info) {
        if (StringUtils.isEmpty(info)) return;
        try {
            JSONObject jsonObject = new JSONObject(info);
            urlType = jsonObject.optInt("urlType");
            relateId = jsonObject.optString("relateId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isEnabled() {
        // For example, urlType 3 and relateId "42" with two drafts shows the popup for the first
        // note returned and skips super.isEnabled().
        if (urlType == 3 && !StringUtils.isBlank(relateId)) {
            List<Note> notes = noteManager.getNotesByStatusAndRelation(5, relateId);
            if (notes != null && !notes.isEmpty()) {
                showSaveDialog(notes.get(0));
                return false;
            }
        }
        return super.isEnabled();
    }

    private void showSaveDialog(final Note note) {
        if (noteDialog == null) {
            noteDialog = new ContactPopupWindow(activity);
            noteDialog.setMessage("是否保存读书笔记？");
            noteDialog.setConfirmText(activity.getString(R.string.note_Save));
        }
        // The listener is replaced on every show so the callbacks act on the current note.
        noteDialog.setActionListener(new ContactPopupWindow.ChoiceActionListener() {
            @Override
            public void onDiscard() {
                noteManager.deleteNote(note);
                // Clearing the state before finish stops a later isEnabled call from prompting
                // again.
                urlType = 0;
                relateId = "";
                activity.finish();
            }

            @Override
            public void onSave() {
                saveNote(note);
                urlType = 0;
                relateId = "";
                activity.finish();
            }

            // Cancel keeps urlType and relateId, so the prompt comes back on the next isEnabled
            // call while the draft exists.
            @Override
            public void onCancel() {
            }
        });
        noteDialog.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void saveNote(Note note) {
        // Deletes the stored draft while it still has its old cid, then stores the same object
        // under a fresh random cid with edit status 3 and uploads it by that cid with no callback.
        noteManager.deleteNote(note);
        note.setCid(UUID.randomUUID().toString());
        note.setEditStatus(3);
        noteManager.saveNoteDefault(note);
        NoteSearchManager.getInstance(activity).uploadNote(note.getCid(), (TaskCallback) null);
    }
}
