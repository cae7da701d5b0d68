/*
 * Holds one editor draft and passes it between Android components as a Parcelable. The draft
 * carries id, title, HTML content, description, image paths, note text and attachments.
 * Attachments exist in two forms, a typed list and its JSON string, and each form is built lazily
 * from the other with the shared Gson. Each attachment setter clears the opposite form, so after a
 * set the two never describe different data. The title and content getters turn null or empty into
 * an empty string.
 */
package com.elnoren.mobile.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;

@NBSInstrumented
public class EditorData implements Parcelable {
    private String id;
    private String title;
    private String content;
    private String describe;
    private ArrayList<String> imgList;
    private String noteContent;

    public EditorData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns an empty string for null or empty, so callers never receive null.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public ArrayList<String> getImgList() {
        return imgList;
    }

    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }

    /**
     * Parses attachmentListStr only when no list is cached. TypeToken supplies the generic
     * ArrayList<Attachment> type that a plain class literal cannot express. A parse failure
     * returns null without caching anything, so the next call tries to parse again.
     */
    public ArrayList<Attachment> getAttachmentList() {
        if (attachmentList == null && !StringUtils.isBlank(attachmentListStr)) {
            try {
                Gson gS = GsonProvider.getGson();
                Type rs = new TypeToken<ArrayList<Attachment>>() {
                }.getType();
                attachmentList = !(gS instanceof Gson) ? gS.fromJson(attachmentListStr, rs) : NBSGsonInstrumentation.fromJson(gS, attachmentListStr, rs);
            } catch (Exception e) {
                return null;
            }
        }
        return attachmentList;
    }

    /**
     * Dropping the cached string makes getAttachmentListStr serialise this list again on its next
     * call.
     */
    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentListStr = null;
        this.attachmentList = attachmentList;
    }

    /**
     * Serialises the list only when the cached string is blank. For example, after
     * setAttachmentList the string is null, so it is rebuilt here and kept. Changes made in place
     * to the returned list are not reflected in an already cached string.
     */
    public String getAttachmentListStr() {
        if (StringUtils.isBlank(attachmentListStr) && attachmentList != null) {
            Gson gS = GsonProvider.getGson();
            attachmentListStr = !(gS instanceof Gson) ? gS.toJson(attachmentList) : NBSGsonInstrumentation.toJson(gS, attachmentList);
        }
        return attachmentListStr;
    }

    /**
     * Clearing the list forces getAttachmentList to parse this string on its next call.
     */
    public void setAttachmentListStr(String attachmentListStr) {
        this.attachmentList = null;
        this.attachmentListStr = attachmentListStr;
    }

    /**
     * The two forms of the same attachments. A setter fills one of them, and the other is filled
     * on demand by its getter.
     */
    private ArrayList<Attachment> attachmentList;
    private String attachmentListStr;

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<EditorData> CREATOR = new Parcelable.Creator<EditorData>() {
        public EditorData createFromParcel(Parcel source) {
            return new EditorData(source);
        }

        public EditorData[] newArray(int size) {
            return new EditorData[size];
        }
    };

    /**
     * The field order here must match the read order in EditorData(Parcel). Both attachment forms
     * are written, and either may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.describe);
        dest.writeStringList(this.imgList);
        dest.writeTypedList(this.attachmentList);
        dest.writeString(this.attachmentListStr);
        dest.writeString(this.noteContent);
    }

    protected EditorData(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.describe = in.readString();
        this.imgList = in.createStringArrayList();
        // createTypedArrayList returns null when a null list was written, so a missing list comes
        // back as null.
        this.attachmentList = in.createTypedArrayList(Attachment.CREATOR);
        this.attachmentListStr = in.readString();
        this.noteContent = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 signals that the parcel holds no file descriptors.
        return 0;
    }
}
