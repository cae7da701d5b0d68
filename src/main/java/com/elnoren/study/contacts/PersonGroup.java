/*
 * Carries a person group's fields between screens as a Parcelable. writeToParcel flattens the
 * group, and the Parcel constructor, reached through CREATOR, rebuilds it. Both must handle the
 * same fields in the same order, or every later field is read from the wrong place.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group the user sorts followed people into: its id, name, member count (cnt) and place in the
 * user's order (norder), as the server's friend-group list sends them and the PersonGroup table
 * stores them.
 */
public class PersonGroup implements Parcelable {

    private int id;
    private String name;
    private int cnt;
    private int norder;
    private long inserttime;
    private long updatetime;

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

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getNorder() {
        return norder;
    }

    public void setNorder(int norder) {
        this.norder = norder;
    }

    public long getInserttime() {
        return inserttime;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * The no-argument constructor leaves the numbers at zero and name null, for code that fills a
     * group through the setters.
     */
    public PersonGroup() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, string, int, int, long, long. A field
     * added to one side only shifts every read after it.
     */
    protected PersonGroup(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.cnt = in.readInt();
        this.norder = in.readInt();
        this.inserttime = in.readLong();
        this.updatetime = in.readLong();
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.cnt);
        dest.writeInt(this.norder);
        dest.writeLong(this.inserttime);
        dest.writeLong(this.updatetime);
    }

    /**
     * Android's parceling finds this public static CREATOR field by name to rebuild groups.
     * newArray gives typed arrays for parcelled arrays of groups.
     */
    public static final Creator<PersonGroup> CREATOR = new Creator<PersonGroup>() {
        @Override
        public PersonGroup createFromParcel(Parcel source) {
            return new PersonGroup(source);
        }

        @Override
        public PersonGroup[] newArray(int size) {
            return new PersonGroup[size];
        }
    };
}
