/*
 * Holds one saved Wi-Fi entry: network name, MAC, owner and department ids, timestamps, and a UI
 * selection flag. It is Parcelable with a fixed field order. Its getters normalize on read: a
 * blank name becomes a single space, and the MAC can be returned with colons or as bare lowercase
 * hex.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils;

public class WiFiBean implements Parcelable {

    private String wifi;

    private String mac;

    private int id;

    private String uid;

    private long insertTime;

    private long updateTime;

    private int deptId;

    /**
     * Parcels have no boolean writer here, so it travels as a byte: 1 for true, 0 for false.
     */
    private boolean select;//标识选中

    public WiFiBean() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    protected WiFiBean(Parcel in) {
        wifi = in.readString();
        mac = in.readString();
        id = in.readInt();
        uid = in.readString();
        insertTime = in.readLong();
        updateTime = in.readLong();
        deptId = in.readInt();
        select = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wifi);
        dest.writeString(mac);
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeLong(insertTime);
        dest.writeLong(updateTime);
        dest.writeInt(deptId);
        dest.writeByte((byte) (select ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WiFiBean> CREATOR = new Creator<WiFiBean>() {
        @Override
        public WiFiBean createFromParcel(Parcel in) {
            return new WiFiBean(in);
        }

        @Override
        public WiFiBean[] newArray(int size) {
            return new WiFiBean[size];
        }
    };

    /**
     * A null or blank name is replaced by " " and stored back into the field, so later parceling
     * also carries the space.
     */
    public String getWifiName() {
        if (StringUtils.isBlank(wifi)) {
            wifi = " ";
        }
        return wifi;
    }

    public void setWifiName(String wifi) {
        this.wifi = wifi;
    }

    /**
     * Converts dash separators to colons, e.g. "AA-BB-CC-DD-EE-FF" becomes "AA:BB:CC:DD:EE:FF".
     * Null, empty or colon-separated values come back unchanged.
     */
    public String getWifiMacAddress() {
        if (!StringUtils.isEmpty(mac) && mac.contains("-")) {
            return mac.replaceAll("-", ":");
        } else {
            return mac;
        }
    }

    /**
     * Dashes are checked first, so a value containing both dashes and colons only loses its
     * dashes. Example: "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff". A value with no separator is
     * returned as-is, without lowercasing.
     */
    public String getWifiMacAddressString() {
        if (!StringUtils.isEmpty(mac) && mac.contains("-")) {
            return mac.replaceAll("-", "").toLowerCase();
        }

        if (!StringUtils.isEmpty(mac) && mac.contains(":")) {
            return mac.replaceAll(":", "").toLowerCase();
        } else {
            return mac;
        }
    }

    public void setWifiMacAddress(String mac) {
        this.mac = mac;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
