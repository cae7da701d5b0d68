/*
 * Parses cateID from the JSON payload, asks NoteDao for notes with status 5 linked to it, and
 * passes {"has_draft":1} or {"has_draft":0} to triggerEvent.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_NOTE_CHECK_DRAFT")
public class NoteDraftCheck extends BaseJsProtocol {

    private NoteDao noteManager;

    public NoteDraftCheck(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // The DAO is fetched once per handler instance and reused for every request.
        noteManager = NoteDao.getInstance(activity);
    }

    @Override
    public void handleProtocol(String info) {
        if (StringUtils.isEmpty(info)) return;
        try {
            JSONObject jsonObject = new JSONObject(info);
            String cateID = jsonObject.optString("cateID");
            String chapterID = jsonObject.optString("chapterID");
            // A blank cateID ends the call without any reply, as an empty payload or invalid JSON
            // also does.
            if (StringUtils.isBlank(cateID)) return;
            List<Note> notes = noteManager.getNotesByStatusAndRelation(5, cateID);
            // A null list and an empty list both give 0; for example, one matching note yields
            // {"has_draft":1}.
            triggerEvent("{\"has_draft\":" + (notes == null || notes.isEmpty() ? 0 : 1) + "}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
