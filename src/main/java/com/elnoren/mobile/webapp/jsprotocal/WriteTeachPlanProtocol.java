/*
 * Opens the note editor to write or edit a teaching plan for a web page, and returns the editor's
 * result to the page. handleProtocol copies course, class, editor name, title, content and uuid
 * into fields and turns the optional "tools" array into an int array. openEditor builds an intent
 * with drafts, folder changes and returned data switched off, and prefills a Note when uuid is
 * set. A RESULT_OK result carrying a non-blank "data" string is forwarded to the page as
 * CLIENT_WEB_EXTRAINFO.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_WRITE_TEACH_PLAN")
public class WriteTeachPlanProtocol extends BaseJsProtocol {

    public WriteTeachPlanProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Overwritten on each request; optString turns a missing key into an empty string, so none of
     * these is null after handleProtocol.
     */
    private String courseId;
    private String classId;
    private String editorName;
    private String title;
    private String content;
    private String uuid;

    /**
     * Request code for the editor; onActivityResult reacts only to this code together with
     * RESULT_OK.
     */
    public static final int REQUEST_CREATE_NOTE = 1005;

    @Override
    public void handleProtocol(String json) {
        if (com.gartetor.util.StringUtils.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            courseId = jsonObject.optString("courseId");
            classId = jsonObject.optString("classId");
            editorName = jsonObject.optString("editorName");
            title = jsonObject.optString("title");
            content = jsonObject.optString("content");
            uuid = jsonObject.optString("uuid");
            JSONArray jsonArray = jsonObject.optJSONArray("tools");
            if (jsonArray != null && jsonArray.length() > 0) {
                // optInt turns entries that are not numbers into 0, so ["3","x",5] gives [3,0,5].
                // An empty or missing array sends no "list_tools" extra.
                int[] tools = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    tools[i] = jsonArray.optInt(i);
                }
                openEditor(tools);
            } else {
                openEditor(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openEditor(int[] tools) {
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        intent.putExtra("isPersonGroupDynamic", false);
        intent.putExtra("canChangeFolder", false);
        intent.putExtra("isSaveDraft", false);
        intent.putExtra("isShowSaveDraftPmt", false);
        intent.putExtra("isReadNoteDraft", false);
        intent.putExtra("needReturnData", false);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("courseId", courseId);
        intent.putExtra("classId", classId);
        intent.putExtra("editorName", editorName);
        if (tools != null)
            intent.putExtra("list_tools", tools);
        // A non-blank uuid marks existing content. It becomes both the note's cid and the
        // EditorData id, and the note is flagged rich text with setIsRtf(1). Without a uuid, title
        // and content are not sent.
        if (!com.gartetor.util.StringUtils.isBlank(uuid)) {
            //有编辑内容
            Note note = new Note();
            note.setTitle(title);
            note.setCid(uuid);

            EditorData editorData = new EditorData();
            editorData.setId(uuid);
            editorData.setContent(content);
            editorData.setTitle(title);
            note.setEditorData(editorData);
            note.setIsRtf(1);
            intent.putExtra("note", note);
        }
        getFragment().startActivityForResult(intent, REQUEST_CREATE_NOTE);
    }

    /**
     * Nothing reaches the page when the editor is cancelled or returns no "data". The string is
     * passed on as it is, not wrapped in JSON.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //写教案返回
        if (requestCode == REQUEST_CREATE_NOTE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String info = data.getStringExtra("data");
                if (com.gartetor.util.StringUtils.isBlank(info)) {
                    return;
                }
                trigger("CLIENT_WEB_EXTRAINFO", info);
            }
        }
    }
}
