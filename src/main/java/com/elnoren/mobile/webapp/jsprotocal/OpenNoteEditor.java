/*
 * Opens ShowNoteActivity for the note named by uuid and forwards what it returns. handleProtocol
 * stores the payload's ids and title in fields and turns the optional tools array into ints before
 * calling openShowNote, which launches through getFragment() with REQUEST_SHOW_NOTE. A RESULT_OK
 * reply with a non-blank "data" extra is passed to trigger under CLIENT_WEB_EXTRAINFO.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_OPEN_TEACH_PLAN")
public class OpenNoteEditor extends BaseJsProtocol {
    private final static int REQUEST_SHOW_NOTE = 0xff08;

    /**
     * These fields hold the last payload's values; openShowNote reads them, so handleProtocol must
     * set them first.
     */
    private String classId;
    private String courseId;
    private String title;
    private String uuid;


    public OpenNoteEditor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String info) {
        if (StringUtils.isEmpty(info)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(info);
            this.courseId = jsonObject.optString("courseId");
            this.classId = jsonObject.optString("classId");
            this.title = jsonObject.optString("title");
            this.uuid = jsonObject.optString("uuid");
            JSONArray jsonArray = jsonObject.optJSONArray("tools");
            if (jsonArray != null && jsonArray.length() > 0) {
                int[] params = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Non-numeric entries become 0; for example, [3, "x", 5] gives {3, 0, 5}.
                    params[i] = jsonArray.optInt(i);
                }
                openShowNote(params);
            } else {
                // An absent or empty tools array launches without the list_tools extra.
                openShowNote(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openShowNote(int[] values) {
        // A blank uuid stops the launch even though the other fields were already stored.
        if (StringUtils.isBlank(uuid)) {
            return;
        }
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("classId", classId);
        intent.putExtra("editorName", title);
        intent.putExtra("uuid", uuid);
        if (values != null) {
            intent.putExtra("list_tools", values);
        }
        getFragment().startActivityForResult(intent, REQUEST_SHOW_NOTE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SHOW_NOTE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String content = data.getStringExtra("data");
                        if (!StringUtils.isBlank(content)) {
                            // The string goes on unparsed; other request codes, a cancel, null
                            // data or blank content send nothing.
                            trigger("CLIENT_WEB_EXTRAINFO", content);
                        }
                    }
                }
                break;
        }
    }
}
