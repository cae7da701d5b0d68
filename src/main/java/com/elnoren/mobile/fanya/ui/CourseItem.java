/*
 * A Parcelable tree node whose type field tags it as a class, a mission group or a mission,
 * holding the matching payload, a parent link and a list of child nodes. writeToParcel and the
 * Parcel constructor must handle the fields in the same order (type, clazz, missionGroup, mission,
 * parent, subList), because parcels are read back by position.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

class CourseItem implements Parcelable {

    /**
     * Values for the type field; nothing in this class checks that the payload set matches the
     * type.
     */
    static final int CLAZZ = 0;
    static final int MISSION_GROUP = 1;
    static final int MISSION = 2;

    private int type;

    private Clazz clazz;

    private MissionGroup missionGroup;

    private Attachment mission;

    /**
     * Parcelled as a full CourseItem, so the parent's own fields, its child list included, are
     * written along with this node.
     */
    private CourseItem parent;

    private List<CourseItem> subList;

    public CourseItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeParcelable(this.clazz, flags);
        dest.writeParcelable(this.missionGroup, flags);
        dest.writeParcelable(this.mission, flags);
        dest.writeParcelable(this.parent, flags);
        // A null list is written as a marker and comes back as null from createTypedArrayList, not
        // as an empty list.
        dest.writeTypedList(this.subList);
    }

    /**
     * Used only through CREATOR; each read must mirror the matching write in writeToParcel.
     */
    protected CourseItem(Parcel in) {
        this.type = in.readInt();
        this.clazz = in.readParcelable(Clazz.class.getClassLoader());
        this.missionGroup = in.readParcelable(MissionGroup.class.getClassLoader());
        this.mission = in.readParcelable(Attachment.class.getClassLoader());
        this.parent = in.readParcelable(CourseItem.class.getClassLoader());
        this.subList = in.createTypedArrayList(CREATOR);
    }

    /**
     * Android looks up this field by the exact name CREATOR when unparcelling, and the constructor
     * also uses it to rebuild the child list.
     */
    public static final Parcelable.Creator<CourseItem> CREATOR = new Parcelable.Creator<CourseItem>() {
        @Override
        public CourseItem createFromParcel(Parcel source) {
            return new CourseItem(source);
        }

        @Override
        public CourseItem[] newArray(int size) {
            return new CourseItem[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public MissionGroup getMissionGroup() {
        return missionGroup;
    }

    public void setMissionGroup(MissionGroup missionGroup) {
        this.missionGroup = missionGroup;
    }

    public Attachment getMission() {
        return mission;
    }

    public void setMission(Attachment mission) {
        this.mission = mission;
    }

    public CourseItem getParent() {
        return parent;
    }

    public void setParent(CourseItem parent) {
        this.parent = parent;
    }

    public List<CourseItem> getSubList() {
        return subList;
    }

    public void setSubList(List<CourseItem> subList) {
        this.subList = subList;
    }
}
