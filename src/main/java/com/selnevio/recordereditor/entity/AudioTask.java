/*
 * Holds one recording task as a row of the audiotask table and as a Parcelable for passing between
 * components. Each task carries its note, file paths, creation time and status. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so the two must
 * change together.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

@Table(name = "audiotask")
public class AudioTask implements Parcelable {
    /**
     * audioId is flagged with isId, which makes it the key column of the audiotask table.
     */
    @Column(name = "audioId", isId = true)
    private String audioId;
    @Column(name = "noteId")
    private String noteId;
    @Column(name = "localFilePath")
    private String localFilePath;
    @Column(name = "createTime")
    private String createTime;
    /**
     * statu is stored as a plain int whose values come from callers; a task that was never set
     * reads 0.
     */
    @Column(name = "statu")
    private int statu;
    @Column(name = "localPcmFilePath")
    private String localPcmFilePath;


    public AudioTask() {
    }

    /**
     * The read order is audioId, noteId, localFilePath, createTime, statu, localPcmFilePath. A
     * field inserted anywhere other than the same spot in writeToParcel shifts every later value.
     */
    protected AudioTask(Parcel in) {
        audioId = in.readString();
        noteId = in.readString();
        localFilePath = in.readString();
        createTime = in.readString();
        statu = in.readInt();
        localPcmFilePath=in.readString();
    }



    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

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

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public String getLocalPcmFilePath() {
        return localPcmFilePath;
    }

    public void setLocalPcmFilePath(String localPcmFilePath) {
        this.localPcmFilePath = localPcmFilePath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(audioId);
        dest.writeString(noteId);
        dest.writeString(localFilePath);
        dest.writeString(createTime);
        dest.writeInt(statu);
        dest.writeString(localPcmFilePath);
    }

    /**
     * Parcel uses CREATOR to rebuild tasks; createFromParcel and newArray only delegate to
     * parseParcel and createArray.
     */
    public static final Creator<AudioTask> CREATOR = new Creator<AudioTask>() {
        public AudioTask parseParcel(Parcel in) {
            return new AudioTask(in);
        }
        public AudioTask[] createArray(int size) {
            return new AudioTask[size];
        }

        @Override
        public AudioTask createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public AudioTask[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are written into the parcel.
        return 0;
    }
}
