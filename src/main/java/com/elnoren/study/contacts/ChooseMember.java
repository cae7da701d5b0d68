/*
 * Holds one chosen member as a Parcelable: an int type code plus three optional references, to a
 * person, a department and a group. writeToParcel writes the int first and then the three objects
 * in a fixed order. The parcel constructor reads them back in that same order.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;

/**
 * 选择群成员实体类
 * <p/>
 */
public class ChooseMember implements Parcelable {

    private int memberType;
    private ContactPersonInfo personal;
    private ContactsDepartmentInfo department;
    private Group group;

    public ChooseMember() {
    }

    /**
     * Reads the type code first, then person, department and group. This must match the order in
     * writeToParcel.
     */
    protected ChooseMember(Parcel in) {
        this.memberType = in.readInt();
        // Each nested object is read with its own class's loader, so Android can find that class's
        // CREATOR. A field written as null reads back as null.
        this.personal = in.readParcelable(ContactPersonInfo.class.getClassLoader());
        this.department = in.readParcelable(ContactsDepartmentInfo.class.getClassLoader());
        this.group = in.readParcelable(Group.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.memberType);
        // writeParcelable accepts null, so any of the three references may be left unset before
        // writing.
        dest.writeParcelable(this.personal, flags);
        dest.writeParcelable(this.department, flags);
        dest.writeParcelable(this.group, flags);
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public ContactPersonInfo getPersonal() {
        return personal;
    }

    public void setPersonal(ContactPersonInfo personal) {
        this.personal = personal;
    }

    public ContactsDepartmentInfo getDepartment() {
        return department;
    }

    public void setDepartment(ContactsDepartmentInfo department) {
        this.department = department;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum MEMBER_TYPE {
        PERSONAL, DEPARTMENT, GROUP;
    }

    public static final Creator<ChooseMember> CREATOR = new Creator<ChooseMember>() {
        @Override
        public ChooseMember createFromParcel(Parcel in) {
            return new ChooseMember(in);
        }

        @Override
        public ChooseMember[] newArray(int size) {
            return new ChooseMember[size];
        }
    };
}
