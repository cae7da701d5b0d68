/*
 * Holds one row of a class task list, where itemType says which optional payload the row carries:
 * a task, a PPT or a task group. It can also carry a list of groups and a fold flag. The row
 * travels through an Android Parcel: writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, and CREATOR links the framework to that constructor.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClassTaskItem implements Parcelable {
    /**
     * These are the values meant for itemType; nothing here checks that itemType is one of them or
     * that the matching payload field is set.
     */
    public static int ITEM_TYPE_GROUP = 8706;
    public static int ITEM_TYPE_TASK = 8707;
    public static int ITEM_TYPE_TASK_GROUP = 8708;
    public static int ITEM_TYPE_PPT = 8709;

    private ClassTask classTask;
    private ClassPPT classPPT;
    private TaskGroup taskGroup;
    private int itemType;

    private List<TaskGroup> groups;

    private boolean isFold = false;

    public ClassTaskItem() {}


    public ClassTask getClassTask() {
        return classTask;
    }

    public void setClassTask(ClassTask classTask) {
        this.classTask = classTask;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public List<TaskGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<TaskGroup> groups) {
        this.groups = groups;
    }

    public boolean isFold() {
        return isFold;
    }

    public void setFold(boolean fold) {
        isFold = fold;
    }

    public ClassPPT getClassPPT() {
        return classPPT;
    }

    public void setClassPPT(ClassPPT classPPT) {
        this.classPPT = classPPT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is task, PPT, group, list, type, fold, and the constructor reads it back
        // in that order; a new field must go in the same slot in both places.
        dest.writeParcelable(this.classTask, flags);
        dest.writeParcelable(this.classPPT, flags);
        dest.writeParcelable(this.taskGroup, flags);
        // writeTypedList writes a length marker, so a null groups list is read back by
        // createTypedArrayList as null rather than as an empty list.
        dest.writeTypedList(groups);
        dest.writeInt(this.itemType);
        // The boolean is stored as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.isFold ? (byte) 1 : (byte) 0);
    }

    protected ClassTaskItem(Parcel in) {
        // Each read passes the class loader of the expected type so the nested Parcelable class
        // can be resolved; a field that was written as null comes back null.
        this.classTask = in.readParcelable(ClassTask.class.getClassLoader());
        this.classPPT = in.readParcelable(ClassPPT.class.getClassLoader());
        this.taskGroup = in.readParcelable(TaskGroup.class.getClassLoader());
        this.groups = in.createTypedArrayList(TaskGroup.CREATOR);
        this.itemType = in.readInt();
        this.isFold = in.readByte() != 0;
    }

    public static final Creator<ClassTaskItem> CREATOR = new Creator<ClassTaskItem>() {
        @Override
        public ClassTaskItem createFromParcel(Parcel source) {
            return new ClassTaskItem(source);
        }

        @Override
        public ClassTaskItem[] newArray(int size) {
            return new ClassTaskItem[size];
        }
    };

}
