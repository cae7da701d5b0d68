/*
 * Describes a note group as a numeric type code plus an optional group ID and display name, and
 * passes it between components through a Parcel. Equality and hashing use only the type code and
 * group ID, so two groups that differ only in name are equal. The Parcel constructor reads id,
 * name and groupId in the order writeToParcel writes them.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteGroup implements Parcelable {


    /**
     * Type codes stored in id. All the constants below have different values, so one int is enough
     * to identify the kind of group.
     */
    public static final int TYPE_FRIEND = 0x02;
    public static final int TYPE_ATTENTION_FRIEND = 0x03;
    public static final int TYPE_GROUP_ATTENTION = 0x06;
    public static final int TYPE_ATTENTION = 0x08;

    public static final int TYPE_RECOMMEND = 0x0C;
    public static final int TYPE_SAME_UNIT = 0x0D;
    public static final int TYPE_ALL_NOTE = 0x0A;
    //资源协作的部门
    public static final int TYPE_GROUP = 0x04;


    public final static int TYPE_ALL = 0x01;
    public final static int TYPE_NOTE_ALL = 0x05;
    public final static int TYPE_NOTE_ATTENTION = 0x07;
    public final static int TYPE_ME = 0x15;

    private int id;//type
    private String groupId;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public NoteGroup() {
    }

    /**
     * Leaves groupId null. equals treats two null groupIds as matching, so groups built this way
     * compare by id alone.
     */
    public NoteGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteGroup noteGroup = (NoteGroup) o;

        if (id != noteGroup.id) return false;
        // name is deliberately left out of this check.
        return groupId != null ? groupId.equals(noteGroup.groupId) : noteGroup.groupId == null;

    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        return result;
    }

    public static final Creator<NoteGroup> CREATOR = new Creator<NoteGroup>() {
        @Override
        public NoteGroup createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public NoteGroup[] newArray(int size) {
            return newNoteGroupArray(size);
        }

        private NoteGroup readFromParcel(Parcel in) {
            return new NoteGroup(in);
        }

        private NoteGroup[] newNoteGroupArray(int size) {
            return new NoteGroup[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, name, groupId must match the reads in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(groupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected NoteGroup(Parcel in) {
        id = in.readInt();
        name = in.readString();
        groupId = in.readString();
    }
}
