/*
 * Records one note upload job as a row of the uploadtask table through xutils column annotations
 * and passes it between components as a Parcelable. Each row is keyed by itemId and ties a noteId
 * to a local file path, a status number and a flag marking recorded-audio notes.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

/**
 * 笔记上传任务条目类
 */
@Table(name = "uploadtask")
public class UploadTask implements Parcelable {
    /**
     * isId marks itemId as the table key; noteId is an ordinary column.
     */
    @Column(name = "itemId",isId = true)
    private String itemId;
    @Column(name = "noteId")
    private String noteId;
    @Column(name = "localFilePath")
    private String localFilePath;
    @Column(name = "statu")
    private int statu;

    /**是否为录音笔记**/
    @Column(name="noteAudioFlag")
    private boolean noteAudioFlag;

    public UploadTask(){

    }

    /**
     * Reads the five fields in the order writeToParcel writes them; the audio flag is one byte
     * where any non-zero value means true.
     */
    protected UploadTask(Parcel in) {
        itemId = in.readString();
        noteId = in.readString();
        localFilePath = in.readString();
        statu = in.readInt();
        noteAudioFlag = in.readByte() != 0;
    }

    public static final Creator<UploadTask> CREATOR = new Creator<UploadTask>() {
        @Override
        public UploadTask createFromParcel(Parcel in) {
            return new UploadTask(in);
        }

        @Override
        public UploadTask[] newArray(int size) {
            return new UploadTask[size];
        }
    };

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public boolean isNoteAudioFlag() {
        return noteAudioFlag;
    }

    public void setNoteAudioFlag(boolean noteAudioFlag) {
        this.noteAudioFlag = noteAudioFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(noteId);
        dest.writeString(localFilePath);
        dest.writeInt(statu);
        dest.writeByte((byte) (noteAudioFlag ? 1 : 0));
    }
}
