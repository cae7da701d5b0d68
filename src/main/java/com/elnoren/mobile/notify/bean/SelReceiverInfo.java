/*
 * Wraps one selected receiver object (ContactPersonInfo, Clazz, AttChatGroup, Group or
 * ContactsDepartmentInfo) together with an int type code, and makes the pair Parcelable. Equality
 * and hashing use the wrapped object only, so two wrappers of equal objects match whatever their
 * type codes.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

import java.util.Objects;

public class SelReceiverInfo implements Parcelable {
    public static final int TYPE_PERSON = 1;
    public static final int TYPE_GROUP = 2;//圈子-圈发通知
    public static final int TYPE_DEPARTMENT = 3;//机构-部门
    public static final int TYPE_CHATGROUP = 4;//群聊
	public static final int TYPE_CLAZZ = 5;//班级
    private int type;
    private Parcelable obj;

    /**
     * The first instanceof test that matches sets the type, checked in the order person, clazz,
     * chat group, group, department; any other class, or a null obj, leaves type at 0.
     */
    public SelReceiverInfo(Parcelable obj) {
        this.obj = obj;
        if (obj instanceof ContactPersonInfo) {
            type = TYPE_PERSON;
        } else if (obj instanceof Clazz) {
            type = TYPE_CLAZZ;
        } else if (obj instanceof AttChatGroup) {
            type = TYPE_CHATGROUP;
        } else if (obj instanceof Group) {
            type = TYPE_GROUP;
        } else if (obj instanceof ContactsDepartmentInfo) {
            type = TYPE_DEPARTMENT;
        } else {
            type = 0;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Parcelable getObj() {
        return obj;
    }

    public void setObj(Parcelable obj) {
        this.obj = obj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // When o is another SelReceiverInfo, the two wrapped objects are compared. Otherwise this
        // wrapper counts as equal to o when o.equals(obj) is true.
        if (getClass() == o.getClass()) {
            SelReceiverInfo item = (SelReceiverInfo) o;
            return Objects.equals(obj, item.obj);
        } else {
            return Objects.equals(o, obj);
        }
    }

    @Override
    public int hashCode() {
        // Objects.hash over one field gives 31 plus obj's hash code, or 31 when obj is null.
        return Objects.hash(obj);
    }

    public static final Creator<SelReceiverInfo> CREATOR = new Creator<SelReceiverInfo>() {
        @Override
        public SelReceiverInfo createFromParcel(Parcel source) {
            return new SelReceiverInfo(source);
        }

        @Override
        public SelReceiverInfo[] newArray(int size) {
            return new SelReceiverInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written explicitly, so a value changed through setType survives the round
        // trip instead of being recomputed from obj.
        dest.writeInt(this.type);
        dest.writeParcelable(this.obj, flags);
    }

    public SelReceiverInfo() {
    }

    protected SelReceiverInfo(Parcel in) {
        this.type = in.readInt();
        // The class loader comes from this app class, so it can find the concrete class of obj.
        this.obj = in.readParcelable(SelReceiverInfo.class.getClassLoader());
    }
}
