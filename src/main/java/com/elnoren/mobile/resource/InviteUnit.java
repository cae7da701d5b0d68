/*
 * Carries one invite entry (display name, code, web URL, integer flags and a placeholder marker)
 * across Android components through a Parcel. writeToParcel and the Parcel constructor share a
 * fixed order that differs from the declaration order, with weburl third, so edits must keep the
 * two in step. String getters return null for any field never set or read.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class InviteUnit implements Parcelable {
    private String displayname;
    private String dwcode;
    private boolean placeholder;
    //进入班级首页是否显示邀请码
    private int isshowcode;
    private int isActive;
    //0是可以删除，1是不能删除
    private int canDel;
    private String weburl;

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getDwcode() {
        return dwcode;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setCanDel(int canDel) {
        this.canDel = canDel;
    }

    public int getCanDel() {
        return canDel;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public int getIsshowcode() {
        return isshowcode;
    }

    public void setIsshowcode(int isshowcode) {
        this.isshowcode = isshowcode;
    }

    /**
     * placeholder is stored as int 1 or 0 through writeInt, and the constructor turns any nonzero
     * value back into true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayname);
        dest.writeString(this.dwcode);
        dest.writeString(this.weburl);
        dest.writeInt(this.isActive);
        dest.writeInt(this.canDel);
        dest.writeInt(this.placeholder ? 1 : 0);
        dest.writeInt(this.isshowcode);
    }

    public InviteUnit() {
    }

    /**
     * Reads in the same sequence as writeToParcel. Reading isshowcode before placeholder, for
     * instance, would swap the two values.
     */
    protected InviteUnit(Parcel in) {
        this.displayname = in.readString();
        this.dwcode = in.readString();
        this.weburl = in.readString();
        this.isActive = in.readInt();
        this.canDel = in.readInt();
        this.placeholder = in.readInt() != 0;
        this.isshowcode = in.readInt();
    }

    /**
     * Static entry point Android uses to rebuild instances; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<InviteUnit> CREATOR = new Parcelable.Creator<InviteUnit>() {
        @Override
        public InviteUnit createFromParcel(Parcel source) {
            return new InviteUnit(source);
        }

        @Override
        public InviteUnit[] newArray(int size) {
            return new InviteUnit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
