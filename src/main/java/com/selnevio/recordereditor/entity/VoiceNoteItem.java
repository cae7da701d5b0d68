/*
 * A note item model that can move between Android components as a Parcelable, be Java-serialized
 * and be mapped to JSON through fastjson. The file type is held as a Type enum but exposed to JSON
 * only as its int code, through getFileTypeCode and setFileTypeCode; the enum accessors are
 * excluded from JSON. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so both must change together. Type pairs each constant with an int code and looks
 * codes up through a static table.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VoiceNoteItem implements Parcelable, Serializable {

    /**
     * Kept fixed so that Java serialization accepts instances written before and after changes to
     * the fields.
     */
    private static final long serialVersionUID = 3088729388044454510L;
    /**
     * Android requires this public static field for Parcelable types; createFromParcel hands the
     * parcel to the protected constructor below.
     */
    public static final Creator<VoiceNoteItem> CREATOR = new Creator<VoiceNoteItem>() {
        @Override
        public VoiceNoteItem createFromParcel(Parcel in) {
            return new VoiceNoteItem(in);
        }

        @Override
        public VoiceNoteItem[] newArray(int size) {
            return new VoiceNoteItem[size];
        }
    };
    private String id;
    private String startTime;
    private String endTime;
    /**
     * Null means no known type. JSON and parcels then carry DEFAULT's code instead.
     */
    private Type fileType;
    private String fileContent;
    private boolean isLiveRecord;
    /**
     * Independent of fileType: nothing in this class ties the two together, so setting one leaves
     * the other unchanged.
     */
    private int intFileType;
    private String preview;
    private String fileName;
    private long fileSize;
    private String suffix;
    /**
     * Backs both the getUrl/setUrl pair and the getFileUrl/setFileUrl pair.
     */
    private String fileUrl;
    private String resId;
    private boolean isPlaying;
    private String localFileUrl;//本地的文件存放地址
    private String localThumbFileUrl;
    private NoteInfo noteInfo;
    private int statu;
    private int uploadPercent;


    public VoiceNoteItem() {
    }

    /**
     * Mirrors writeToParcel field for field. Booleans come back from a single byte, where any
     * non-zero value is true.
     */
    protected VoiceNoteItem(Parcel in) {
        id = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        // A null type written as DEFAULT's code 0 comes back here as DEFAULT, not null. An unknown
        // code comes back as null.
        fileType = Type.getTypeEnum(in.readInt());
        fileContent = in.readString();
        isLiveRecord = in.readByte() != 0;
        intFileType = in.readInt();
        preview = in.readString();
        fileName = in.readString();
        fileSize = in.readLong();
        suffix = in.readString();
        fileUrl = in.readString();
        resId = in.readString();
        isPlaying = in.readByte() != 0;
        localFileUrl = in.readString();
        localThumbFileUrl = in.readString();
        // The nested NoteInfo is re-created with its own class loader; a null noteInfo written by
        // writeParcelable reads back as null.
        noteInfo = in.readParcelable(NoteInfo.class.getClassLoader());
        statu = in.readInt();
        uploadPercent = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * notes:以类型码设置fileType字段
     */
    @JSONField(name = "fileType")
    public void setFileTypeCode(int typeCode) {
        // An int code with no matching Type constant leaves fileType null, which
        // getFileTypeCode and writeToParcel report as DEFAULT's code.
        this.fileType = Type.getTypeEnum(typeCode);
    }

    /**
     * notes:以类型码获取fileType字段
     */
    @JSONField(name = "fileType")
    public int getFileTypeCode() {
        // Returns DEFAULT's code when fileType is null, for example on a fresh instance or
        // after an unknown code.
        return this.fileType == null ? Type.DEFAULT.getValue() : this.fileType.getValue();
    }

    /**
     * notes:序列化时不输出该枚举
     */
    @JSONField(serialize = false)
    public Type getFileType() {
        // May return null on a fresh instance or after an unknown code; getFileTypeCode gives a
        // number in every case.
        return fileType;
    }

    /**
     * notes:反序列化时不设置该枚举
     */
    @JSONField(deserialize = false)
    public void setFileType(Type fileType) {
        // Accepts null, which getFileTypeCode then reports as DEFAULT's code.
        this.fileType = fileType;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public boolean isLiveRecord() {
        return isLiveRecord;
    }

    public void setLiveRecord(boolean liveRecord) {
        isLiveRecord = liveRecord;
    }

    public int getIntFileType() {
        return intFileType;
    }

    public void setIntFileType(int intFileType) {
        this.intFileType = intFileType;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Same field as getFileUrl.
     */
    public String getUrl() {
        return fileUrl;
    }

    /**
     * Writes the same field as setFileUrl, so the later of the two calls wins.
     */
    public void setUrl(String url) {
        this.fileUrl = url;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getLocalFileUrl() {
        return localFileUrl;
    }

    public void setLocalFileUrl(String localFileUrl) {
        this.localFileUrl = localFileUrl;
    }

    public String getLocalThumbFileUrl() {
        return localThumbFileUrl;
    }

    public void setLocalThumbFileUrl(String localThumbFileUrl) {
        this.localThumbFileUrl = localThumbFileUrl;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public int getUploadPercent() {
        return uploadPercent;
    }

    public void setUploadPercent(int uploadPercent) {
        this.uploadPercent = uploadPercent;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(startTime);
        dest.writeString(endTime);
        // An item whose type was never set is written with DEFAULT's code.
        dest.writeInt(getFileTypeCode());
        dest.writeString(fileContent);
        dest.writeByte((byte) (isLiveRecord ? 1 : 0));
        dest.writeInt(intFileType);
        dest.writeString(preview);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeString(suffix);
        dest.writeString(fileUrl);
        dest.writeString(resId);
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeString(localFileUrl);
        dest.writeString(localThumbFileUrl);
        dest.writeParcelable(noteInfo, flags);
        dest.writeInt(statu);
        dest.writeInt(uploadPercent);
    }

    /**
     * Codes run from -2 to 20 and every code is distinct, so ENUM_MAP holds exactly one entry for
     * each of the 23 constants.
     */
    public enum Type {
        TITLE(-2),
        USER(-1),
        DEFAULT(0),
        TEXT(1),
        IMAGE(2),
        VIDEO(3),
        VOICE(4),
        DOCUMENT(5),
        FOLDER(6),
        FAVOUR(7),
        UNFAVOUR(8),
        DOUBT(9),
        DIVIDER(10),
        PHRASE(11),
        KEYPOINT(12),
        OTHER(13),
        SUBJECT(14),
        TEST_LIBRARY(15),
        ELNOREN_NOTE(16),
        NEW_NOTE(17),
        ELNOREN_BOOKS(18),
        CANVAS(19),
        TASK(20);
        private static final Map<Integer, Type> ENUM_MAP;

        //枚举映射
        static {
            // Enum constants are created before this static block runs, so values() already holds
            // all of them here.
            ENUM_MAP = new HashMap<Integer, Type>();
            for (Type item : Type.values()) {
                ENUM_MAP.put(item.getValue(), item);
            }
        }

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for a code with no constant, for example 21 or -3.
         */
        public static Type getTypeEnum(int value) {
            return ENUM_MAP.get(value);
        }
    }
}
