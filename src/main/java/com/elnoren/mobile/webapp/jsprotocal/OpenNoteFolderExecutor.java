/*
 * Handles CLIENT_OPEN_NOTE_FOLDER by reading a notebook cid and name from the JSON payload and
 * opening ShareNoteListActivity with both as extras. An empty payload, a blank cid or unparsable
 * JSON ends the call and opens nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开笔记收藏夹的协议
 */
@JsProtocol(value = "CLIENT_OPEN_NOTE_FOLDER")
@NBSInstrumented
public class OpenNoteFolderExecutor extends BaseJsProtocol {

    public OpenNoteFolderExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleProtocol(String dataJson) {
        if (StringUtils.isEmpty(dataJson)) return;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(dataJson);
            String cid = jsonObject.optString("noteBookCid");
            // optString returns an empty string for a missing key, so a missing name still opens
            // the list, with an empty name extra.
            String noteBookName = jsonObject.optString("noteBookName");
            if (StringUtils.isBlank(cid)) return;
            openNoteFolder(cid, noteBookName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void openNoteFolder(String noteBookCid, String noteBookName) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookCid);
        intent.putExtra("noteBookName", noteBookName);
        activity.startActivity(intent);
    }
}
