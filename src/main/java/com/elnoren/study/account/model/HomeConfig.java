/*
 * Parcelable record for one configuration entry. It holds three strings (dwcode, weburl,
 * displayname) and seven integer settings, including id, sort and rid. The only declared
 * constructor takes a Parcel and is reached through CREATOR; after that, fields change only
 * through the setters. writeToParcel and that constructor must keep the same interleaved field
 * order.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeConfig implements Parcelable {

    private String dwcode;
    private int canDel;
    private int dwtype;
    private String weburl;
    private int isshowcode;
    private String displayname;
    private int hometype;
    private int id;
    private int sort;
    private int rid;


    /**
     * Reads three strings and seven ints in the interleaved order writeToParcel uses: string, int,
     * int, string, int, string, then four ints. Because a Parcel stores no tags, reading an int
     * where a string was written corrupts every later field.
     */
    protected HomeConfig(Parcel in) {
        dwcode = in.readString();
        canDel = in.readInt();
        dwtype = in.readInt();
        weburl = in.readString();
        isshowcode = in.readInt();
        displayname = in.readString();
        hometype = in.readInt();
        id = in.readInt();
        sort = in.readInt();
        rid = in.readInt();
    }

    /**
     * Returns 0 because the record holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must emit exactly the sequence the Parcel constructor consumes. A new field goes at the same
     * position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dwcode);
        dest.writeInt(this.canDel);
        dest.writeInt(this.dwtype);
        dest.writeString(this.weburl);
        dest.writeInt(this.isshowcode);
        dest.writeString(this.displayname);
        dest.writeInt(this.hometype);
        dest.writeInt(this.id);
        dest.writeInt(this.sort);
        dest.writeInt(this.rid);
    }

    /**
     * Android finds this field by name when unparcelling, and each instance created from a Parcel
     * is built through it.
     */
    public static final Creator<HomeConfig> CREATOR = new Creator<HomeConfig>() {
        @Override
        public HomeConfig createFromParcel(Parcel in) {
            return new HomeConfig(in);
        }

        @Override
        public HomeConfig[] newArray(int size) {
            return new HomeConfig[size];
        }
    };

    public String getDwcode() {
        return dwcode;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public int getCanDel() {
        return canDel;
    }

    public void setCanDel(int canDel) {
        this.canDel = canDel;
    }

    public int getDwtype() {
        return dwtype;
    }

    public void setDwtype(int dwtype) {
        this.dwtype = dwtype;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public int getIsshowcode() {
        return isshowcode;
    }

    public void setIsshowcode(int isshowcode) {
        this.isshowcode = isshowcode;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }
}
