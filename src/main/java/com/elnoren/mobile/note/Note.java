/*
 * Holds one note's fields and moves them between components as an Android Parcel. Several values
 * are kept in two forms: attachments as a list and as a Gson JSON string, the temporary attachment
 * as an object and as JSON, and editor data as an object and as an id. For the attachment pairs,
 * setting one form clears the other, and getters rebuild the missing form lazily, so reads can
 * change state. compareTo orders notes by the top flag, then ascending sort, then newest
 * updateTime first. writeToParcel and the Parcel constructor must list fields in the same order.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.data.EditorDataProvider;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.util.CloneUtil;
import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@NBSInstrumented
public class Note implements Parcelable,Comparable<Note> {
    /**
     * Raw Creator whose createFromParcel and newArray forward to the typed helpers, which build
     * the note through the protected Parcel constructor.
     */
    public static final Creator<Note> CREATOR = new Creator() {
        public Note createNote(Parcel parcel) {
            return new Note(parcel);
        }

        public Note[] newNoteArray(int size) {
            return new Note[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return this.createNote(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newNoteArray(size);
        }
    };
    private int action;

    private String cid;
    private ArrayList<Attachment> attachment; // 附件列表。
    private String title; // 标题。
    private String content; // 内容。

    private long createTime; // 创建时间。
    private long updateTime;
    private List<NoteImage> imgs;
    /**
     * Stored and parceled on its own; nothing here keeps it in step with imgs.
     */
    private String imgsStr;
    private int editStatus; // 编辑状态
    private int picture_uploaded;

    private int isRtf;
    private int  isNormalSave;
    private String  notebookCid;
    /**
     * compareTo places a note whose top is 1 ahead of any note with a different top.
     */
    private int top = 0;
    private double sort;
    private int version = 0;
    private int type = 0;
    /**
     * JSON form of the attachment list; getAttachments builds it and parseAttachments reads it.
     */
    private String attachments;

    private String shareUrl;
    private Attachment tempAttachment; // 临时附件
    /**
     * JSON form of tempAttachment; when the object is present, getTempAttachment_str regenerates
     * this string from it.
     */
    private String tempAttachment_str;
    private String relationId; // 关联ID

    private String tag;

    /**
     * Loaded on demand from EditorDataProvider by editorId when null.
     */
    private EditorData editorData;
    private String editorId;

    /**
     * New notes start with picture_uploaded at 1, and every other field keeps its Java default.
     */
    public Note() {
        picture_uploaded = 1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one side at a
     * different position shifts every later read onto the wrong data.
     */
    protected Note(Parcel in) {
        cid = in.readString();
        notebookCid = in.readString();
        title = in.readString();
        content = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        // Pairs with writeTypedList, so a list written as null comes back as null rather than as
        // an empty list.
        imgs = in.createTypedArrayList(NoteImage.CREATOR);
        imgsStr = in.readString();
        top = in.readInt();
        type = in.readInt();
        sort = in.readDouble();
        version = in.readInt();
        editStatus = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        shareUrl = in.readString();
        attachments = in.readString();
        picture_uploaded = in.readInt();
        tempAttachment = in.readParcelable(Attachment.class.getClassLoader());
        tempAttachment_str = in.readString();
        relationId = in.readString();
        tag = in.readString();
        editorId = in.readString();
        editorData = in.readParcelable(EditorData.class.getClassLoader());
        isRtf = in.readInt();
        action = in.readInt();
        isNormalSave = in.readInt();
    }

    /**
     * note内容
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public double getSort() {
        return sort;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getAttachments() {
        // Serializes only when no JSON is cached and the list has items, then keeps the result.
        // For example, after setAttachment with two items the first call stores their JSON. Later
        // edits to that same list are not seen, because the string is no longer empty.
        if (TextUtils.isEmpty(attachments) && attachment != null && !attachment.isEmpty()) {
            Gson gson = GsonProvider.getGson();
            attachments = NBSGsonInstrumentation.toJson(gson,attachment);
        }

        return attachments;
    }

    public void setAttachments(String attachments) {
        // Dropping the list lets parseAttachments rebuild it from the new JSON the next time
        // getAttachment runs.
        this.attachment = null;
        this.attachments = attachments;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Attachment getTempAttachment() {
        // Parses the JSON once and caches the object; with no JSON it stays null.
        if (tempAttachment == null) {
            if (!TextUtils.isEmpty(tempAttachment_str)) {
                Gson gson = GsonProvider.getGson();
                tempAttachment = (Attachment) NBSGsonInstrumentation.fromJson(gson,tempAttachment_str, new TypeToken<Attachment>(){}.getType());
            }
        }
        return tempAttachment;
    }

    public void setTempAttachment(Attachment tempAttachment) {
        this.tempAttachment_str = null;
        this.tempAttachment = tempAttachment;
    }

    public String getTempAttachment_str() {
        // Re-serializes on every call while the object exists, so the object overrides any string
        // set earlier.
        if (tempAttachment != null) {
            Gson gson = GsonProvider.getGson();
            tempAttachment_str = NBSGsonInstrumentation.toJson(gson,tempAttachment);
        }
        return tempAttachment_str;
    }

    public void setTempAttachment_str(String tempAttachment_str) {
        // Dropping the object makes getTempAttachment parse it again from this string.
        this.tempAttachment = null;
        this.tempAttachment_str = tempAttachment_str;
    }

    /**
     * Parses content anew on every call and neither reads nor updates imgs.
     */
    public List<NoteImage> getAllImgsFromContent(Context context){
        ContentItems items = new ContentItems(context);
        items.setContentText(content);
        return items.getAllNoteImages();
    }
    public int getImageCount(){
        // Counts the stored imgs list, not the images found in content.
        return imgs == null?0:imgs.size();
    }
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    public long getUpdateTime() {
        // A note never updated reports its creation time and keeps it. For example, createTime
        // 1000 with updateTime 0 returns 1000 and stores 1000. sortExcludeTop reads the field
        // directly, so it only sees this value after this getter has run.
        if(updateTime==0)
            updateTime=createTime;
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<NoteImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<NoteImage> imgs) {
        this.imgs = imgs;
    }

    public String getImgsStr() {
        return imgsStr;
    }

    public void setImgsStr(String imgsStr) {
        this.imgsStr = imgsStr;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPicture_uploaded() {
        return picture_uploaded;
    }

    public void setPicture_uploaded(int picture_uploaded) {
        this.picture_uploaded = picture_uploaded;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getEditorId() {
        return editorId;
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public EditorData getEditorData() {
        // Loads once by id. If the provider returns null, the lookup is tried again on the next
        // call.
        if (editorData == null && !TextUtils.isEmpty(editorId)){
            EditorDataProvider provider = EditorDataProvider.getInstance();
            editorData = provider.getEditorData(editorId);
        }
        return editorData;
    }

    public void setEditorData(EditorData editorData) {
        this.editorData = editorData;
        if (editorData != null) {
            // A null argument leaves editorId unchanged, so the next getEditorData fetches the
            // data again by that id.
            editorId = editorData.getId();
        }
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }

    public ArrayList<Attachment> getAttachment() {
        // When editor data can be found, its list wins and the note's own list and JSON are
        // neither parsed nor returned.
        EditorData data = getEditorData();
        if (data != null) {
            return data.getAttachmentList();
        }

        parseAttachments();
        return attachment;
    }

    /** Fills the attachment list from its JSON form when only that is held. */
    private void parseAttachments() {
        // Only a null list is rebuilt; an empty list stays empty even when JSON is held.
        if (attachment == null && !TextUtils.isEmpty(attachments)) {
            Gson gson = GsonProvider.getGson();
            attachment = (ArrayList<Attachment>) NBSGsonInstrumentation.fromJson(gson,attachments, new TypeToken<ArrayList<Attachment>>(){}.getType());
        }
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        // Clearing the JSON makes getAttachments serialize this new list on its next call.
        this.attachments = null;
        this.attachment = attachment;

        if (attachment != null && !attachment.isEmpty()) {
            String contentTxt;
            AttNote attNote;
            for (Attachment att : attachment) {
                attNote = att.getAtt_note();
                if (attNote != null) {
                    contentTxt = attNote.getContentTxt();
                    if (!TextUtils.isEmpty(contentTxt)) {
                        // Text longer than 50 characters is cut to its first 48. For example, 60
                        // characters become 48, while 50 or 49 stay unchanged. The AttNote objects
                        // in the caller's list are changed in place.
                        if (contentTxt.length() > 50)
                            attNote.setContentTxt(contentTxt.substring(0, 48));
                    }
                }
            }
        }
    }

    public Attachment getAttachment0() {
        // Reads the field directly, without parsing or editor data, so it returns null when only
        // JSON is held.
        if (this.attachment != null && !this.attachment.isEmpty()) {
            return this.attachment.get(0);
        }
        return null;
    }

    public void setAttachment0(Attachment tempAttachment) {
        // Parsing first keeps entries that exist only as JSON. The JSON is then cleared because
        // the list now holds the data. For example, [a, b] becomes [t, b], and a null list with no
        // JSON becomes [t].
        parseAttachments();
        this.attachments = null;
        if (this.attachment == null) {
            this.attachment = new ArrayList<>();
        }
        else if (!this.attachment.isEmpty()) {
            this.attachment.remove(0);
        }
        this.attachment.add(0, tempAttachment);
    }

    /**
     * Uses the stored title, then a title built from content, then a label taken from the
     * attachments.
     */
    public String getNoteTitle(Context context) {
        if(!TextUtils.isEmpty(this.title)) {
            return this.title;
        } else {
            if(!TextUtils.isEmpty(this.content)) {
                ContentItems items = new ContentItems(context);
                items.setContentText(this.content);
                String createdTitle = items.createTitle();
                if(!TextUtils.isEmpty(createdTitle)) {
                    return createdTitle;
                }
            }

            String noteTitle = "";
            // Reads the list field without parsing JSON. For example, [red packet, file] gives
            // "[附件]", red packets alone give "[红包]", and no attachments give "".
            if(this.attachment != null && !this.attachment.isEmpty()) {
                // Any attachment that is not a red packet makes the title "[附件]"
                Iterator iterator = this.attachment.iterator();
                while(iterator.hasNext()) {
                    Attachment att = (Attachment)iterator.next();
                    if(att.getAtt_red_packet() == null) {
                        return "[附件]";
                    }
                    else{
                        noteTitle = "[红包]";
                    }
                }
            }
            return noteTitle;
        }
    }

    /**
     * Compares top, isNormalSave, editStatus, sort, the ids, title, content, the temporary
     * attachment and the attachments; createTime, updateTime, version and type are ignored. It can
     * write tempAttachment_str on both notes and load this note's editor data.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;

        if (object == null || getClass() != object.getClass()) return false;

        Note note = (Note) object;
        if (top != note.top) return false;
        if (isNormalSave != note.isNormalSave) return false;
        if (editStatus != note.editStatus) return false;
        if (Double.compare(note.sort, sort) != 0) return false;
        if (cid != null ? !cid.equals(note.cid) : note.cid != null) return false;
        if (notebookCid != null ? !notebookCid.equals(note.notebookCid) : note.notebookCid != null) return false;
        if (title != null ? !title.equals(note.title) : note.title != null) return false;
        if (content != null ? !content.equals(note.content) : note.content != null) return false;
        if (TextUtils.isEmpty(tempAttachment_str) && tempAttachment != null) {
            Gson gson = GsonProvider.getGson();
            String tempAttachment_str = NBSGsonInstrumentation.toJson(gson,tempAttachment);
            // setTempAttachment_str also nulls the object, so a later getTempAttachment parses it
            // back from this string.
            setTempAttachment_str(tempAttachment_str);
        }
        if (TextUtils.isEmpty(note.tempAttachment_str) && note.tempAttachment != null) {
            Gson gson = GsonProvider.getGson();
            String tempAttachment_str = NBSGsonInstrumentation.toJson(gson,note.tempAttachment);
            note.setTempAttachment_str(tempAttachment_str);
        }
        if (!TextUtils.equals(tempAttachment_str, note.tempAttachment_str)) return false;

        // Only this side goes through the loading getter; the other side uses its field, so editor
        // data on the other note that has not been loaded skips this check.
        EditorData data1 = this.getEditorData();
        EditorData data2 = note.editorData;
        if (data1 != null && data2 != null && !TextUtils.equals(data1.getContent(), data2.getContent())) return false;

        // Lists are compared through their JSON, so item order and serialized values decide. A
        // null list against a non-null one is unequal.
        if (this.attachment != null && note.attachment != null) {
            Gson gson = GsonProvider.getGson();
            String att1Str = NBSGsonInstrumentation.toJson(gson,this.attachment);
            Gson gson2 = GsonProvider.getGson();
            String att2Str = NBSGsonInstrumentation.toJson(gson2,note.attachment);
            return att1Str.equals(att2Str);
        }
        else if (this.attachment == null && note.attachment == null) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Folds cid, notebookCid, title, content, top, sort and the attachment list with
        // multiplier 31; this is fewer fields than equals checks.
        result = cid != null ? cid.hashCode() : 0;
        result = 31 * result + (notebookCid != null ? notebookCid.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + top;
        // Splits the double's bits and XORs the high half into the low half to get one int.
        temp = Double.doubleToLongBits(sort);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (attachment != null ? attachment.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(Note another) {
        // Equal top values fall through to sortExcludeTop. Otherwise this note comes first only
        // when its own top is 1.
        return top == another.top? sortExcludeTop(another):(top==1?-1:1);
    }

    @Override
    public Object clone() {
        return CloneUtil.deepClone(this);
    }

    protected int sortExcludeTop(Note another) {
        // A lower sort comes first. At equal sort, the larger updateTime comes first, and this
        // reads the raw field. For example, sort 1.0 against 2.0 gives -1, and equal sort with
        // updateTime 200 against 100 also gives -1.
        return sort == another.sort?
                updateTime == another.updateTime? 0 :updateTime > another.updateTime? -1 : 1:
                sort > another.sort? 1 : -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes raw fields rather than getters, so any form not yet built lazily is sent as null.
        // Both forms of each pair are written whenever both are set.
        dest.writeString(cid);
        dest.writeString(notebookCid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeTypedList(imgs);
        dest.writeString(imgsStr);
        dest.writeInt(top);
        dest.writeInt(type);
        dest.writeDouble(sort);
        dest.writeInt(version);
        dest.writeInt(editStatus);
        dest.writeTypedList(attachment);
        dest.writeString(shareUrl);
        dest.writeString(attachments);
        dest.writeInt(picture_uploaded);
        dest.writeParcelable(tempAttachment, flags);
        dest.writeString(tempAttachment_str);
        dest.writeString(relationId);
        dest.writeString(tag);
        dest.writeString(editorId);
        dest.writeParcelable(editorData, flags);
        dest.writeInt(isRtf);
        dest.writeInt(action);
        dest.writeInt(isNormalSave);
    }
}
