/*
 * Holds seven permission flags for one topic. They are set from the server's data through setters
 * and parcelled so they can be passed between screens. writeToParcel and the Parcel constructor
 * must keep the same order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the current user may do with one topic; each flag is 1 when allowed, as the server sends it.
 */
public class OperationAuth implements Parcelable {
    private int delete;
    private int update;
    private int topSet;
    private int addTopicToFolder;
    private int delTopicFromFolder;
    private int add;
    private int scoreSet;

    /**
     * All flags start at 0, so nothing is allowed until a setter is called.
     */
    public OperationAuth() {
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public int getTopSet() {
        return topSet;
    }

    public void setTopSet(int topSet) {
        this.topSet = topSet;
    }

    public int getAddTopicToFolder() {
        return addTopicToFolder;
    }

    public void setAddTopicToFolder(int addTopicToFolder) {
        this.addTopicToFolder = addTopicToFolder;
    }

    public int getDelTopicFromFolder() {
        return delTopicFromFolder;
    }

    public void setDelTopicFromFolder(int delTopicFromFolder) {
        this.delTopicFromFolder = delTopicFromFolder;
    }

    public int getAdd() {
        return add;
    }

    public void setAdd(int add) {
        this.add = add;
    }

    public int getScoreSet() {
        return scoreSet;
    }

    public void setScoreSet(int scoreSet) {
        this.scoreSet = scoreSet;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below reads the flags in this exact order. For example, writing scoreSet
        // before add would swap those two permissions on the receiving side, so a new flag must be
        // added at the same position in both places.
        dest.writeInt(this.delete);
        dest.writeInt(this.update);
        dest.writeInt(this.topSet);
        dest.writeInt(this.addTopicToFolder);
        dest.writeInt(this.delTopicFromFolder);
        dest.writeInt(this.add);
        dest.writeInt(this.scoreSet);
    }

    protected OperationAuth(Parcel in) {
        // This mirrors the write order in writeToParcel, from delete through scoreSet.
        this.delete = in.readInt();
        this.update = in.readInt();
        this.topSet = in.readInt();
        this.addTopicToFolder = in.readInt();
        this.delTopicFromFolder = in.readInt();
        this.add = in.readInt();
        this.scoreSet = in.readInt();
    }

    public static final Creator<OperationAuth> CREATOR = new Creator<OperationAuth>() {
        @Override
        public OperationAuth createFromParcel(Parcel source) {
            // The CREATOR lets Parcel rebuild an OperationAuth through the protected constructor.
            return new OperationAuth(source);
        }

        @Override
        public OperationAuth[] newArray(int size) {
            return new OperationAuth[size];
        }
    };
}
