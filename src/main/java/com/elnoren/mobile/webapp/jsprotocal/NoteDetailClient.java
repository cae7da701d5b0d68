/*
 * Opens ShowNoteActivity for a note chosen in the web page. The payload's "uid" and "noteCid" are
 * passed as the extras "uId" and "noteId", and the activity is started from the protocol's
 * activity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(protocolName= "CLIENT_OPEN_NOTE_DETAIL")
@NBSInstrumented
public class NoteDetailClient extends BaseJsProtocol {
    public NoteDetailClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
    @Override
    public void handleProtocol(String data) {
        openNoteDetail(data);
    }
    private void openNoteDetail(String data) {
        // An empty payload opens nothing.
        if (StringUtils.isEmpty(data)) return;
        try {
            JSONObject jsonObject= NBSJSONObjectInstrumentation.init(data);
            String uid = jsonObject.optString("uid");
            String noteCid = jsonObject.optString("noteCid");
            Activity ac = getActivity();
            Intent intent = new Intent(ac, ShowNoteActivity.class);
            intent.putExtra("uId", uid);
            intent.putExtra("noteId", noteCid);
            // "edit" is true only when "openReply" equals 1; a missing value reads as 0, giving
            // false.
            intent.putExtra("edit",jsonObject.optInt("openReply")==1);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
