package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A group ("plan") of class activities, as the task list endpoint sends it in planList. The class
 * task page also makes three header groups of type -1 (not started, running, ended). The three
 * lists hold the group's task rows by status; they are filled on the phone, neither sent nor
 * parcelled.
 */
public class TaskGroup implements Parcelable {

    private long id;
    private String name;
    private int type;

    private transient List<ClassTaskItem> unStartList = new ArrayList<>();
    private transient List<ClassTaskItem> startList = new ArrayList<>();
    private transient List<ClassTaskItem> endList = new ArrayList<>();

    public TaskGroup() {
    }

    protected TaskGroup(Parcel in) {
        id = in.readLong();
        name = in.readString();
        type = in.readInt();
    }

    public static final Creator<TaskGroup> CREATOR = new Creator<TaskGroup>() {
        @Override
        public TaskGroup createFromParcel(Parcel in) {
            return new TaskGroup(in);
        }

        @Override
        public TaskGroup[] newArray(int size) {
            return new TaskGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(type);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ClassTaskItem> getUnStartList() {
        if (unStartList == null) {
            unStartList = new ArrayList<>();
        }
        return unStartList;
    }

    public List<ClassTaskItem> getStartList() {
        if (startList == null) {
            startList = new ArrayList<>();
        }
        return startList;
    }

    public List<ClassTaskItem> getEndList() {
        if (endList == null) {
            endList = new ArrayList<>();
        }
        return endList;
    }
}
