/*
 * Carries one home configuration entry (display name, code, type and flag values, id, sort order,
 * web address and toolbar mode) and flattens it into an Android Parcel, so it can pass between
 * components in Intents or nested inside other Parcelable objects. writeToParcel and the Parcel
 * constructor form a pair that must walk the fields in the same order. CREATOR is what
 * Parcel-reading code calls to rebuild an instance. The only constructor reads from a Parcel, so
 * Java code outside this package and its subclasses obtains instances through CREATOR.
 */
package com.elnoren.mobile.study.home;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 邀请码相关信息
 */
public class InviteCode implements Parcelable {
    private int canDel;
    private String displayname;
    private String dwcode;
    private int dwtype;
    private int hometype;
    private int id;
    private int isActive;
    private int isshowcode;
    private int sort;
    private String weburl;
    private int toolbarMode;

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field on
     * only one side makes every later read pick up the wrong value.
     */
    protected InviteCode(Parcel in) {
        canDel = in.readInt();
        displayname = in.readString();
        dwcode = in.readString();
        dwtype = in.readInt();
        hometype = in.readInt();
        id = in.readInt();
        isActive = in.readInt();
        isshowcode = in.readInt();
        sort = in.readInt();
        weburl = in.readString();
        toolbarMode = in.readInt();
    }

    /**
     * writeString accepts null, so displayname, dwcode and weburl come back null after a round
     * trip if they were never set; int fields that were never set come back as 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(canDel);
        dest.writeString(displayname);
        dest.writeString(dwcode);
        dest.writeInt(dwtype);
        dest.writeInt(hometype);
        dest.writeInt(id);
        dest.writeInt(isActive);
        dest.writeInt(isshowcode);
        dest.writeInt(sort);
        dest.writeString(weburl);
        dest.writeInt(toolbarMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android requires this public static field to be named CREATOR; InviteCodeData and
     * InviteCodeResultData rely on it when they rebuild nested entries.
     */
    public static final Creator<InviteCode> CREATOR = new Creator<InviteCode>() {
        @Override
        public InviteCode createFromParcel(Parcel in) {
            return new InviteCode(in);
        }

        @Override
        public InviteCode[] newArray(int size) {
            return new InviteCode[size];
        }
    };

    public int getCanDel() {
        return canDel;
    }

    public void setCanDel(int canDel) {
        this.canDel = canDel;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getDwcode() {
        return dwcode;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public int getDwtype() {
        return dwtype;
    }

    public void setDwtype(int dwtype) {
        this.dwtype = dwtype;
    }

    public int getHometype() {
        return hometype;
    }

    public void setHometype(int hometype) {
        this.hometype = hometype;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getIsshowcode() {
        return isshowcode;
    }

    public void setIsshowcode(int isshowcode) {
        this.isshowcode = isshowcode;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public int getToolbarMode() {
        return toolbarMode;
    }

    public void setToolbarMode(int toolbarMode) {
        this.toolbarMode = toolbarMode;
    }
}
