/*
 * Holds a note resource entry (creator, date, title, type, abstract and a numeric id) that is
 * passed between Android components as a Parcelable and can be turned into a VoiceNoteItem by
 * noteToMakeItem. The id is a nullable Integer, so its parcel form puts a presence byte before the
 * value.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteResource implements Parcelable {

    /**
     * 创建人
     */
    private String userName;
    /**
     * 创建日期
     */
    private String createDate;
    /**
     * 标题
     */
    private String title;
    /**
     * 资源类型
     */
    private String noteType;
    /**
     * 摘要
     */
    private String abstractTxt;
    /**
     * 资源id
     */
    private Integer noteid;

    /**
     * Stores each argument as given; nothing is checked, so null values are kept as they are.
     */
    public NoteResource(String userName, String createDate, String title, String noteType, String abstractTxt, Integer noteid) {
        this.userName = userName;
        this.createDate = createDate;
        this.title = title;
        this.noteType = noteType;
        this.abstractTxt = abstractTxt;
        this.noteid = noteid;
    }

    /**
     * Reads the five strings in the same order writeToParcel writes them, then the optional id.
     */
    protected NoteResource(Parcel in) {
        userName = in.readString();
        createDate = in.readString();
        title = in.readString();
        noteType = in.readString();
        abstractTxt = in.readString();
        // A zero byte means the writer held a null id and wrote no int after the byte, so no int
        // is read in that case.
        if (in.readByte() == 0) {
            noteid = null;
        } else {
            noteid = in.readInt();
        }
    }

    public NoteResource() {

    }

    public static final Creator<NoteResource> CREATOR = new Creator<NoteResource>() {
        @Override
        public NoteResource createFromParcel(Parcel in) {
            return new NoteResource(in);
        }

        @Override
        public NoteResource[] newArray(int size) {
            return new NoteResource[size];
        }
    };

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public String getAbstractTxt() {
        return abstractTxt;
    }

    public void setAbstractTxt(String abstractTxt) {
        this.abstractTxt = abstractTxt;
    }

    public Integer getNoteid() {
        return noteid;
    }

    public void setNoteid(Integer noteid) {
        this.noteid = noteid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(createDate);
        dest.writeString(title);
        dest.writeString(noteType);
        dest.writeString(abstractTxt);
        // presence byte, matching the read side
        if (noteid == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(noteid);
        }
    }

    /**
     * Builds a VoiceNoteItem of type NEW_NOTE whose resource id is the note id as text and whose
     * content is the title; user name, date, type and abstract are not copied. With noteid 42 the
     * resId is "42"; with a null noteid String.valueOf gives the text "null". The resource itself
     * must be non-null, since its getters are called.
     */
    public static VoiceNoteItem noteToMakeItem(NoteResource resource){
        VoiceNoteItem item = new VoiceNoteItem();
        String content = resource.getTitle();
        item.setResId(String.valueOf(resource.getNoteid()));
        item.setFileContent(content);
        item.setFileType(VoiceNoteItem.Type.NEW_NOTE);
        return item;
    }
}
