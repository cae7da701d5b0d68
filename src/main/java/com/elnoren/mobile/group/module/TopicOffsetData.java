/*
 * A paged list payload: generic items, paging values (allCount, lastValue, pageSize, lastPage), an
 * update time, and related circle, folder list, user auth and seg words. Its Parcelable code
 * writes all ten fields in a fixed order, and the Parcel constructor reads them back in that same
 * order. A new field therefore has to be added at the same place in both.
 */
package com.elnoren.mobile.group.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;

import java.util.ArrayList;
import java.util.List;

public class TopicOffsetData<T> implements Parcelable {
    private List<T> list;
    private int allCount;
    private String lastValue;
    private int pageSize;
    private int lastPage;
    private long update_time;
    private GroupPraise circle;
    private List<TopicFolder> folder_list;
    private UserAuth userAuth;
    private List<String> segWords;

    public TopicOffsetData() {
    }

    public List<String> getSegWords() {
        return segWords;
    }

    public void setSegWords(List<String> segWords) {
        this.segWords = segWords;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public GroupPraise getCircle() {
        return circle;
    }

    public void setCircle(GroupPraise circle) {
        this.circle = circle;
    }

    public List<TopicFolder> getFolder_list() {
        return folder_list;
    }

    public void setFolder_list(List<TopicFolder> folder_list) {
        this.folder_list = folder_list;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList tags each element with its kind, so each item in list must be a type Parcel
        // can write, such as String, Parcelable or Serializable; anything else throws when
        // written.
        dest.writeList(this.list);
        dest.writeInt(this.allCount);
        dest.writeString(this.lastValue);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.lastPage);
        dest.writeLong(this.update_time);
        // Each field uses its own Parcel method (Serializable, typed list through
        // TopicFolder.CREATOR, Parcelable with class name), and each read below must use the
        // matching method.
        dest.writeSerializable(this.circle);
        // A null list is written as count -1, and createTypedArrayList and createStringArrayList
        // read that back as null.
        dest.writeTypedList(this.folder_list);
        dest.writeParcelable(this.userAuth, flags);
        dest.writeStringList(this.segWords);
    }

    protected TopicOffsetData(Parcel in) {
        // readList only appends into this ArrayList, so a list written as null comes back empty
        // rather than null.
        this.list = new ArrayList<T>();
        // the list is written first, so it has to be read before the other fields
        in.readList(this.list, getClass().getClassLoader());
        this.allCount = in.readInt();
        this.lastValue = in.readString();
        this.pageSize = in.readInt();
        this.lastPage = in.readInt();
        this.update_time = in.readLong();
        this.circle = (GroupPraise) in.readSerializable();
        this.folder_list = in.createTypedArrayList(TopicFolder.CREATOR);
        // Returns null when a null userAuth was written.
        this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        this.segWords = in.createStringArrayList();
    }

    /**
     * Raw-typed: T is not recorded in the parcel.
     */
    public static final Creator<TopicOffsetData> CREATOR = new Creator<TopicOffsetData>() {
        public TopicOffsetData createFromParcel(Parcel source) {
            return new TopicOffsetData(source);
        }

        public TopicOffsetData[] newArray(int size) {
            return new TopicOffsetData[size];
        }
    };
}
