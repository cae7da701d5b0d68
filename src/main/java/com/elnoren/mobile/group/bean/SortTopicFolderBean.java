/*
 * Carries a folder's id, uuid string and sort value through a Parcel. The layout is id, sort,
 * folder_uuid, which is not the declaration order, and the Parcel constructor reads in that same
 * order.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SortTopicFolderBean implements Parcelable{
    private int id;
    private String folder_uuid;
    private int sort;//排序参数

    /**
     * Leaves id and sort at 0 and folder_uuid null until the setters run.
     */
    public SortTopicFolderBean() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(sort);
        dest.writeString(folder_uuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Follows the write order id, sort, folder_uuid exactly.
     */
    protected SortTopicFolderBean(Parcel in) {
        id = in.readInt();
        sort = in.readInt();
        folder_uuid = in.readString();
    }

    public static final Creator<SortTopicFolderBean> CREATOR = new Creator<SortTopicFolderBean>() {
        @Override
        public SortTopicFolderBean createFromParcel(Parcel in) {
            return new SortTopicFolderBean(in);
        }

        @Override
        public SortTopicFolderBean[] newArray(int size) {
            return new SortTopicFolderBean[size];
        }
    };
}
