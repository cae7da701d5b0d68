/*
 * Pairs one MissionGroup with a list of Attachment entries and moves both through an Android
 * Parcel. The group is written as a nested Parcelable and the list is written element by element.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

public class MissionListData implements Parcelable {

    private MissionGroup missionGroup;
    private List<Attachment> missionList;

    public MissionGroup getMissionGroup() {
        return missionGroup;
    }

    public void setMissionGroup(MissionGroup missionGroup) {
        this.missionGroup = missionGroup;
    }

    public List<Attachment> getMissionList() {
        return missionList;
    }

    public void setMissionList(List<Attachment> missionList) {
        this.missionList = missionList;
    }

    public MissionListData() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.missionGroup, flags);
        // writeList tags each element with its type, and the reader resolves those types through
        // the Attachment class loader.
        dest.writeList(this.missionList);
    }

    protected MissionListData(Parcel in) {
        this.missionGroup = in.readParcelable(MissionGroup.class.getClassLoader());
        // readList appends into an existing list, so a fresh ArrayList is made first. A list that
        // was written as null reads back as an empty list, not as null.
        this.missionList = new ArrayList<>();
        in.readList(this.missionList, Attachment.class.getClassLoader());
    }

    public static final Creator<MissionListData> CREATOR = new Creator<MissionListData>() {
        @Override
        public MissionListData createFromParcel(Parcel source) {
            return new MissionListData(source);
        }

        @Override
        public MissionListData[] newArray(int size) {
            return new MissionListData[size];
        }
    };
}
