/*
 * Carries a class's management settings as a Parcelable bean: counts, an invite code and its
 * image, several int flags, and a list of ClassManageGroup entries. The int fields are stored and
 * copied as they are, and nothing here gives their values a meaning. writeToParcel and the Parcel
 * constructor use the same field order, and the group list is nested through ClassManageGroup's
 * own CREATOR.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClassManageInfo implements Parcelable {
    private int studentCount;
    private int review;
    private String clsInviteCodeImg;
    private int addStudentBycouseSet;
    private int enableInvitecode;
    private int isMoreStudet;
    private String clsInviteCode;
    private String clazzName;
    private int clsaddverify;
    /**
     * Written with writeTypedList, so every element must be a ClassManageGroup. A list written as
     * null is read back as null, not as an empty list.
     */
    private List<ClassManageGroup> group;
    private int groupPower;
    private int alertClazzDetail;
    private int isretire;

    public ClassManageInfo() {
    }

    /**
     * The parcel order is not the declaration order: group is declared before groupPower and
     * alertClazzDetail but is read after them. When adding a field, follow writeToParcel, not the
     * field list.
     */
    protected ClassManageInfo(Parcel in) {
        studentCount = in.readInt();
        review = in.readInt();
        clsInviteCodeImg = in.readString();
        addStudentBycouseSet = in.readInt();
        enableInvitecode = in.readInt();
        isMoreStudet = in.readInt();
        clsInviteCode = in.readString();
        clazzName = in.readString();
        clsaddverify = in.readInt();
        groupPower = in.readInt();
        alertClazzDetail = in.readInt();
        // createTypedArrayList reads the element count that writeTypedList stored, then builds
        // each element through ClassManageGroup.CREATOR.
        group = in.createTypedArrayList(ClassManageGroup.CREATOR);
        isretire = in.readInt();
    }

    public static final Creator<ClassManageInfo> CREATOR = new Creator<ClassManageInfo>() {
        @Override
        public ClassManageInfo createFromParcel(Parcel in) {
            return new ClassManageInfo(in);
        }

        @Override
        public ClassManageInfo[] newArray(int size) {
            return new ClassManageInfo[size];
        }
    };

    public int getAlertClazzDetail() {
        return alertClazzDetail;
    }

    public void setAlertClazzDetail(int alertClazzDetail) {
        this.alertClazzDetail = alertClazzDetail;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public int getReview() {
        return review;
    }

    public void setReview(int review) {
        this.review = review;
    }

    public String getClsInviteCodeImg() {
        return clsInviteCodeImg;
    }

    public void setClsInviteCodeImg(String clsInviteCodeImg) {
        this.clsInviteCodeImg = clsInviteCodeImg;
    }

    public int getAddStudentBycouseSet() {
        return addStudentBycouseSet;
    }

    public void setAddStudentBycouseSet(int addStudentBycouseSet) {
        this.addStudentBycouseSet = addStudentBycouseSet;
    }

    public int getGroupPower() {
        return groupPower;
    }

    public void setGroupPower(int groupPower) {
        this.groupPower = groupPower;
    }

    public int getEnableInvitecode() {
        return enableInvitecode;
    }

    public void setEnableInvitecode(int enableInvitecode) {
        this.enableInvitecode = enableInvitecode;
    }

    public int getIsMoreStudet() {
        return isMoreStudet;
    }

    public void setIsMoreStudet(int isMoreStudet) {
        this.isMoreStudet = isMoreStudet;
    }

    public String getClsInviteCode() {
        return clsInviteCode;
    }

    public void setClsInviteCode(String clsInviteCode) {
        this.clsInviteCode = clsInviteCode;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public int getClsaddverify() {
        return clsaddverify;
    }

    public void setClsaddverify(int clsaddverify) {
        this.clsaddverify = clsaddverify;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it also changes this
     * object and whatever it parcels next.
     */
    public List<ClassManageGroup> getGroup() {
        return group;
    }

    public void setGroup(List<ClassManageGroup> group) {
        this.group = group;
    }

    public int getIsretire() {
        return isretire;
    }

    public void setIsretire(int isretire) {
        this.isretire = isretire;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads: first the nine fields from
     * studentCount to clsaddverify, then groupPower, alertClazzDetail, the typed group list, and
     * isretire last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(studentCount);
        dest.writeInt(review);
        dest.writeString(clsInviteCodeImg);
        dest.writeInt(addStudentBycouseSet);
        dest.writeInt(enableInvitecode);
        dest.writeInt(isMoreStudet);
        dest.writeString(clsInviteCode);
        dest.writeString(clazzName);
        dest.writeInt(clsaddverify);
        dest.writeInt(groupPower);
        dest.writeInt(alertClazzDetail);
        dest.writeTypedList(group);
        // isretire comes after the variable-length list. A field added after it must also be read
        // after it, on both sides.
        dest.writeInt(isretire);
    }
}
