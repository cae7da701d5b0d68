/*
 * Extends the course response base with two member lists, team teachers and team assistants, and
 * carries them through an Android Parcel. The superclass writes and reads its own fields first.
 * This class then appends the teacher list and the assistant list as typed lists and reads them
 * back with StudentClassMember.CREATOR in the same order.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

import java.util.List;

public class TeacherListData extends CourseBaseResponse {
    public TeacherListData() {
    }

    protected TeacherListData(Parcel in) {
        // super(in) must consume the base fields first so the two lists are read from the correct
        // position; swapping either order breaks the round trip.
        super(in);
        this.teamTeacherData = in.createTypedArrayList(StudentClassMember.CREATOR);
        this.teamAssistantData = in.createTypedArrayList(StudentClassMember.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList writes a length before the items, and a null list is written as a marker
        // that createTypedArrayList turns back into null.
        dest.writeTypedList(this.teamTeacherData);
        dest.writeTypedList(this.teamAssistantData);
    }

    public static final Parcelable.Creator<TeacherListData> CREATOR = new Parcelable.Creator<TeacherListData>() {
        @Override
        public TeacherListData createFromParcel(Parcel source) {
            return new TeacherListData(source);
        }

        @Override
        public TeacherListData[] newArray(int size) {
            return new TeacherListData[size];
        }
    };
    private List<StudentClassMember> teamTeacherData;
    private List<StudentClassMember> teamAssistantData;

    public List<StudentClassMember> getTeamTeacherData() {
        return teamTeacherData;
    }

    public void setTeamTeacherData(List<StudentClassMember> teamTeacherData) {
        this.teamTeacherData = teamTeacherData;
    }

    public List<StudentClassMember> getTeamAssistantData() {
        return teamAssistantData;
    }

    public void setTeamAssistantData(List<StudentClassMember> teamAssistantData) {
        this.teamAssistantData = teamAssistantData;
    }
}
