/*
 * Describes a course resource with its ID, cover, name, author and count, converts it to a
 * folder-type VoiceNoteItem, and travels as a Parcelable. The two Integer fields may be null, so
 * each is parceled behind a one-byte flag. The reading constructor checks that flag before it
 * reads the int.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 资源实体
 */
public class MajorResource implements Parcelable {

    /**
     * courseId and subcount are boxed so that a null value survives a parcel round trip.
     */
    private Integer courseId;
    private String coverUrl;
    private String name;
    private String author;
    private Integer subcount;

    public MajorResource() {

    }

    public MajorResource(Integer courseId, String coverUrl, String name, String author, Integer subcount) {
        this.courseId = courseId;
        this.coverUrl = coverUrl;
        this.name = name;
        this.author = author;
        this.subcount = subcount;
    }

    /**
     * Each nullable int arrives as a flag byte, followed by the int only when the flag is not 0.
     * For example, courseId 42 reads as 1 then 42, while a null courseId reads as just 0, after
     * which coverUrl is read at once.
     */
    protected MajorResource(Parcel in) {
        if (in.readByte() == 0) {
            courseId = null;
        } else {
            courseId = in.readInt();
        }
        coverUrl = in.readString();
        name = in.readString();
        author = in.readString();
        if (in.readByte() == 0) {
            subcount = null;
        } else {
            subcount = in.readInt();
        }
    }

    public static final Creator<MajorResource> CREATOR = new Creator<MajorResource>() {
        public MajorResource parseParcel(Parcel in) {
            return new MajorResource(in);
        }

        public MajorResource[] createArray(int size) {
            return new MajorResource[size];
        }

        @Override
        public MajorResource createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public MajorResource[] newArray(int size) {
            return createArray(size);
        }
    };

    public Integer getCourseId() {
        return courseId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }


    /**
     * Copies only the name and the course ID. The ID goes through String.valueOf, so 42 becomes
     * "42" and a null ID becomes the text "null". The cover, author and subcount are dropped.
     */
    public static VoiceNoteItem majorToMakeItem(MajorResource majorResource) {
        VoiceNoteItem item = new VoiceNoteItem();
        String content = majorResource.getName();
        item.setResId(String.valueOf(majorResource.getCourseId()));
        item.setFileContent(content);
        item.setFileType(VoiceNoteItem.Type.SUBJECT);//专业文件夹
        return item;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Integer getSubcount() {
        return subcount;
    }

    public void setSubcount(Integer subcount) {
        this.subcount = subcount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 与读取时的空值标记对应
        if (courseId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(courseId);
        }
        dest.writeString(coverUrl);
        dest.writeString(name);
        dest.writeString(author);
        // The write order here (courseId, coverUrl, name, author, subcount) is the order the
        // parcel constructor expects.
        if (subcount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(subcount);
        }

    }


    @Override
    public int describeContents() {
        return 0;
    }

}
