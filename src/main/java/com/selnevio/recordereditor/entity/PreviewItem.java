/*
 * Describes one file to preview: its remote and local location, size, title, a numeric preview
 * type and a note type string. It can be built from a VoiceNoteItem, whose type value
 * translateType maps onto the preview numbering, and it is passed between components as a
 * Parcelable.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于预览文件的Item类
 */
public class PreviewItem implements Parcelable {

    private String url;
    private long filesize;
    private String title;
    private int fileType;
    private String localUrl;

    /**
     * 笔记类型
     */
    private String noteType;

    public PreviewItem() {
    }

    /**
     * Copies URL, size, name and local path from the item and converts its type; noteType stays
     * null, so getNoteTypeValue returns 1 for items built here until setNoteType is called. Both
     * the item and its type must be non-null, since methods are called on each.
     */
    public PreviewItem(VoiceNoteItem item){
        this.url = item.getFileUrl();
        this.filesize = item.getFileSize();
        this.title = item.getFileName();
        this.localUrl = item.getLocalFileUrl();
        this.fileType = translateType(item.getFileType());
    }

    /**
     * Reads the six fields in the same order writeToParcel writes them; both sides must change
     * together.
     */
    protected PreviewItem(Parcel in) {
        url = in.readString();
        filesize = in.readLong();
        title = in.readString();
        fileType = in.readInt();
        localUrl = in.readString();
        noteType = in.readString();
    }

    public static final Creator<PreviewItem> CREATOR = new Creator<PreviewItem>() {
        @Override
        public PreviewItem createFromParcel(Parcel in) {
            return new PreviewItem(in);
        }

        @Override
        public PreviewItem[] newArray(int size) {
            return new PreviewItem[size];
        }
    };

    /**
     * 将制作条目的类型值转换为预览类型值,未知类型返回-1
     */
    private int translateType(VoiceNoteItem.Type type){
        // Starts at -1, so any type value without a case below is returned as -1.
        int value = -1;
        // Maps the item's type value onto the preview value: for example 4 gives 2, 5 gives 4, 16
        // gives 8, while 3 stays 3.
        switch (type.getValue()){
            case 2:
                value = 1;
                break;
            case 3:
                value = 3;
                break;
            case 4:
                value = 2;
                break;
            case 5:
                value = 4;
                break;
            case 6:
                value = 7;
                break;
            case 16:
                value = 8;
                break;
            case 17:
                value = 9;
                break;
        }
        return value;
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    /**
     * Parses noteType as a decimal integer, so "3" gives 3; a null noteType, or text that does not
     * parse such as "a3", falls through to the default of 1, with the parse error only printed.
     */
    public int getNoteTypeValue(){
        if (noteType != null){
            try {
                return Integer.parseInt(noteType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeLong(filesize);
        dest.writeString(title);
        dest.writeInt(fileType);
        dest.writeString(localUrl);
        dest.writeString(noteType);
    }

}
