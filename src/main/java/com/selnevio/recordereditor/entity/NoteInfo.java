/*
 * Holds one note record that is stored as a row of the noteInfo table through the xutils column
 * annotations, read from and written to JSON by fastjson, and passed between Android components as
 * a Parcelable or by Java serialization. The table key is noteId. Several getter and setter pairs
 * carry fastjson annotations that bind them to lower-case JSON keys, and one key differs from the
 * field it fills: appreciatenum maps to favoriteNum. The parcel constructor and writeToParcel move
 * every field in one fixed order, and the two must stay identical.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "noteInfo")
public class NoteInfo implements Parcelable,Serializable{
    /**
     * Fixed serial version, so serialized instances stay readable by this class while the value is
     * unchanged.
     */
    private static final long serialVersionUID = 1;

    /**
     * isId marks this column as the table key, so each stored note is identified by its noteId.
     */
    @Column(name = "noteId",isId = true)
    private String noteId;
    @Column(name = "title")
    private String title;
    @Column(name = "abstractText")
    private String abstractText;
    @Column(name = "commentNum")
    private int commentNum;
    @Column(name = "content")
    private String content;
    @Column(name = "createTime")
    private String createTime;
    @Column(name = "favoriteNum")
    private int favoriteNum;
    @Column(name = "forwardnum")
    private int forwardnum;
    @Column(name = "objectvalue")
    private String objectvalue;
    @Column(name = "path")
    private String path;
    @Column(name = "pathId")
    private String pathId;
    @Column(name = "readnum")
    private int readnum;
    @Column(name = "updateTime")
    private String updateTime;
    @Column(name = "userId")
    private String userId;
    @Column(name = "username")
    private String username;
    @Column(name = "statu")
    private int statu;
    @Column(name = "errorCode")
    private int errorCode;
    @Column(name = "noteType")
    private String noteType;//笔记类型
    @Column(name = "issynced")
    private boolean isSynced;//是否已经同步

    private int combinePercent;

    public int getCombinePercent() {
        return combinePercent;
    }

    public void setCombinePercent(int combinePercent) {
        this.combinePercent = combinePercent;
    }

    public NoteInfo(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field on one side without the other makes every later value come from the wrong
     * position in the parcel.
     */
    protected NoteInfo(Parcel in) {
        noteId = in.readString();
        title = in.readString();
        abstractText = in.readString();
        commentNum = in.readInt();
        content = in.readString();
        createTime = in.readString();
        favoriteNum = in.readInt();
        forwardnum = in.readInt();
        objectvalue = in.readString();
        path = in.readString();
        pathId = in.readString();
        readnum = in.readInt();
        updateTime = in.readString();
        userId = in.readString();
        username = in.readString();
        statu = in.readInt();
        errorCode = in.readInt();
        noteType = in.readString();
        // The boolean travels as a single byte: any non-zero byte reads back as true, matching the
        // 1 or 0 written.
        isSynced = in.readByte() != 0;
        combinePercent = in.readInt();
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild single NoteInfo objects and
     * arrays of them from a parcel.
     */
    public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel in) {
            return new NoteInfo(in);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };

    /**
     * The same JSON name sits on getter and setter, so the lower-case key noteid is used both when
     * writing and when reading JSON.
     */
    @JSONField(name="noteid")
    public String getNoteId() {
        return noteId;
    }

    @JSONField(name="noteid")
    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @JSONField(name="abstracttext")
    public String getAbstractText() {
        return abstractText;
    }

    @JSONField(name="abstracttext")
    public void setAbstractText(String abstractText) {
        this.abstractText = abstractText;
    }

    @JSONField(name="commentnum")
    public int getCommentNum() {
        return commentNum;
    }

    @JSONField(name="commentnum")
    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * The JSON key here differs from the field name: appreciatenum in JSON is read into and
     * written from favoriteNum.
     */
    @JSONField(name="appreciatenum")
    public int getFavoriteNum() {
        return favoriteNum;
    }

    @JSONField(name="appreciatenum")
    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public int getForwardnum() {
        return forwardnum;
    }

    public void setForwardnum(int forwardnum) {
        this.forwardnum = forwardnum;
    }

    public String getObjectvalue() {
        return objectvalue;
    }

    public void setObjectvalue(String objectvalue) {
        this.objectvalue = objectvalue;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathId() {
        return pathId;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    public int getReadnum() {
        return readnum;
    }

    public void setReadnum(int readnum) {
        this.readnum = readnum;
    }

    /**
     * The lower-case key updatetime is bound on both getter and setter, so JSON in either
     * direction uses it for updateTime.
     */
    @JSONField(name="updatetime")
    public String getUpdateTime() {
        return updateTime;
    }

    @JSONField(name="updatetime")
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @JSONField(name="userid")
    public String getUserId() {
        return userId;
    }

    @JSONField(name="userid")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String type) {
        this.noteType = type;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(noteId);
        dest.writeString(title);
        dest.writeString(abstractText);
        dest.writeInt(commentNum);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeInt(favoriteNum);
        dest.writeInt(forwardnum);
        dest.writeString(objectvalue);
        dest.writeString(path);
        dest.writeString(pathId);
        dest.writeInt(readnum);
        dest.writeString(updateTime);
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeInt(statu);
        dest.writeInt(errorCode);
        dest.writeString(noteType);
        dest.writeByte((byte) (isSynced ? 1 : 0));
        dest.writeInt(combinePercent);
    }
}
