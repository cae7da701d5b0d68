/*
 * Holds the id and name of one mission group and carries them through a Parcel as two strings,
 * written and read in the same order. The getters and setters are plain field access.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group (plan) of course missions as the server's taskList sends it; missions join it by planId = id.
 */
public class MissionGroup implements Parcelable {

    private String id;
    private String name;

    public MissionGroup() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads id then name, the order writeToParcel writes them. Both are strings, so swapping the
     * lines in one method only would silently exchange them. Either may be null.
     */
    protected MissionGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<MissionGroup> CREATOR = new Creator<MissionGroup>() {
        @Override
        public MissionGroup createFromParcel(Parcel in) {
            return new MissionGroup(in);
        }

        @Override
        public MissionGroup[] newArray(int size) {
            return new MissionGroup[size];
        }
    };
}
