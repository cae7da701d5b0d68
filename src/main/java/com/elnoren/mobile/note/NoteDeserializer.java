/*
 * Gson deserializer that turns a note JSON object into a Note and, for rich-text notes, attaches
 * an EditorData built from the same JSON. The note's ordinary fields are parsed with the shared
 * Gson from GsonProvider. The keys rtf_content, describes and logo are then read from the raw
 * object to fill the editor data.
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
public class NoteDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        return parseNote(jsonElement, type, jsonDeserializationContext);
    }

    public Note parseNote(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        if (jsonElement == null)
            return null;

        Gson gson = GsonProvider.getGson();
        // For any non-null Gson the instanceof test is true, so the parse goes through the NBS
        // instrumentation wrapper.
        Note note = (!(gson instanceof Gson) ? gson.fromJson(jsonElement, Note.class)
                : NBSGsonInstrumentation.fromJson(gson, jsonElement, Note.class));
        // Gson throws IllegalStateException here if the element is not a JSON object, for example
        // an array.
        JsonObject noteObject = jsonElement.getAsJsonObject();

        String content = null;
        JsonElement contentEle = noteObject.get("rtf_content");
        if (contentEle != null && !contentEle.isJsonNull()) {
            content = contentEle.getAsString();
        }

        // Editor data is built when the note is flagged rich text (isRtf 1) or has non-empty
        // rtf_content. For example, isRtf 0 with rtf_content "<p>x</p>" still gets an EditorData.
        if (note.getIsRtf() == 1 || !TextUtils.isEmpty(content)) {
            EditorData editorData = new EditorData();
            // The id and attachments come from the note's parsed cid and attachment list, so the
            // editor view matches the note.
            editorData.setId(note.getCid());
            editorData.setAttachmentList(note.getAttachment());
            note.setEditorData(editorData);
            editorData.setTitle(note.getTitle());
            editorData.setContent(content);

            JsonElement describsElement = noteObject.get("describes");
            if (describsElement != null && !describsElement.isJsonNull()) {
                editorData.setDescribe(describsElement.getAsString());
            }

            JsonElement logoElement = noteObject.get("logo");
            if (logoElement != null && !logoElement.isJsonNull()) {
                String logo = logoElement.getAsString();
                // An empty logo string leaves the image list unset instead of adding an empty
                // entry. A non-empty logo becomes a one-element list.
                if (!TextUtils.isEmpty(logo)) {
                    ArrayList<String> imgs = new ArrayList<>();
                    imgs.add(logo);
                    editorData.setImgList(imgs);
                }
            }

        }
        return note;
    }

}
