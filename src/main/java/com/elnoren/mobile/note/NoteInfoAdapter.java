/*
 * Turns a JSON note object into a NoteInfo, and adds an EditorData to it when the note is rich
 * text. Plain fields come from the shared Gson. The rich-text fields rtf_content, describes and
 * logo are then read directly from the same JSON object. The EditorData shares the note's id,
 * attachments and title.
 */
package com.elnoren.mobile.note;

import android.text.TextUtils;

import com.elnoren.mobile.editor.bean.EditorData;
import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;

@NBSInstrumented
public class NoteInfoAdapter implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return parseNoteInfo(json, typeOfT, context);
    }

    public NoteInfo parseNoteInfo(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json == null) {
            return null;
        }
        NoteInfo note = null;
        Gson obj = GsonProvider.getGson();
        // obj is declared as Gson, so the instanceof test fails only for null. A non-null Gson
        // always parses through the NBS instrumentation wrapper.
        note =  (!(obj instanceof Gson) ? obj.fromJson(json, NoteInfo.class) : NBSGsonInstrumentation.fromJson(obj, json, NoteInfo.class));
        // getAsJsonObject throws IllegalStateException unless the element is a JSON object.
        JsonObject jsonObj = json.getAsJsonObject();
        String wxContent = null;
        JsonElement content = jsonObj.get("rtf_content");
        if (content != null && !content.isJsonNull()) {
            wxContent = content.getAsString();
        }
        // The note stays plain only when isRtf is not 1 and rtf_content is missing, null or empty.
        // For example, isRtf 1 with no rtf_content still builds an EditorData, whose content is
        // null.
        if (note.getIsRtf() != 1 && TextUtils.isEmpty(wxContent)) {
            return note;
        }
        EditorData editorData = new EditorData();
        editorData.setId(note.getCid());
        editorData.setAttachmentList(note.getAttachment());
        // The EditorData is attached before its fields are filled. This works because the note
        // keeps a reference to the same object.
        note.setEditorData(editorData);
        editorData.setTitle(note.getTitle());
        editorData.setContent(wxContent);
        content = jsonObj.get("describes");
        if (content != null && !content.isJsonNull()) {
            editorData.setDescribe(content.getAsString());
        }
        content = jsonObj.get("logo");
        if (content != null && !content.isJsonNull()) {
            String logo = content.getAsString();
            // The logo becomes a one-element image list only when it is non-empty. Otherwise
            // imgList is left unset.
            if (!TextUtils.isEmpty(logo)) {
                ArrayList<String> imgList = new ArrayList<>();
                imgList.add(logo);
                editorData.setImgList(imgList);
            }
        }
        return note;
    }
}
