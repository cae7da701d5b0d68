/*
 * Holds a cached note as a row of cacheNoteInfo, as a fastjson-mapped bean and as a Parcelable.
 * Each note carries its IDs, text, owning user and status. JSON uses the lowercase keys noteid and
 * userid through the annotations on those accessors, while the other properties keep their own
 * names.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

@Table(name = "cacheNoteInfo")
public class CacheNoteInfo implements Parcelable {

    /**
     * 笔记ID
     */
    @Column(name = "noteId")
    private String localNoteId;

    /**
     * 笔记ID
     */
    @Column(name = "noteId")
    private String noteId;

    /**
     * 笔记内容
     */
    @Column(name = "content")
    private String content;

    /**
     * 用户ID
     */
    @Column(name = "userId")
    private String userId;

    /**
     * 用户名
     */
    @Column(name = "username")
    private String username;

    /**
     * 笔记状态
     */
    @Column(name = "statu")
    private int statu;

    /**
     * The no-argument constructor leaves every reference field null and statu 0.
     */
    public CacheNoteInfo() {
    }


    /**
     * Only noteId, content, userId, username and statu cross the parcel, in this order, which must
     * match writeToParcel. localNoteId is not read and stays null in the rebuilt object.
     */
    protected CacheNoteInfo(Parcel in) {
        noteId = in.readString();
        content = in.readString();
        userId = in.readString();
        username = in.readString();
        statu = in.readInt();
    }

    /**
     * createFromParcel and newArray only delegate to parseParcel and createArray.
     */
    public static final Creator<CacheNoteInfo> CREATOR = new Creator<CacheNoteInfo>() {
        public CacheNoteInfo parseParcel(Parcel in) {
            return new CacheNoteInfo(in);
        }

        public CacheNoteInfo[] createArray(int size) {
            return new CacheNoteInfo[size];
        }

        @Override
        public CacheNoteInfo createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public CacheNoteInfo[] newArray(int size) {
            return createArray(size);
        }
    };

    /**
     * The annotation sits on both the getter and the setter so that serializing and parsing both
     * use the key noteid. Removing either one changes only that direction.
     */
    @JSONField(name = "noteid")
    public String getNoteId() {
        return noteId;
    }

    @JSONField(name = "noteid")
    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocalNoteId() {
        return localNoteId;
    }

    public void setLocalNoteId(String localNoteId) {
        this.localNoteId = localNoteId;
    }

    @JSONField(name = "userid")
    public String getUserId() {
        return userId;
    }

    @JSONField(name = "userid")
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

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same five fields in the order the parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(noteId);
        dest.writeString(content);
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeInt(statu);
    }
}
