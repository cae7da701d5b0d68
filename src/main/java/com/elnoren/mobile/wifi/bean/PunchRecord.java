/*
 * Holds one Wi-Fi clock-in record and carries it between Android components as a Parcelable. The
 * getters and setters only read and write fields, except getDuty, which fills a zero duty from the
 * parity of rate and stores the result. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. CREATOR is the entry point Android uses to rebuild single records
 * and arrays of records from a Parcel.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PunchRecord implements Parcelable {

    /**
     * 打卡记录id
     */
    private int id;
    /**
     * 位置
     */
    private String clockinAddress;
    /**
     * 打卡时间
     */
    private long clockinDate;
    /**
     * 坐标
     */
    private String clockinLngLat;
    /**
     * 插入时间
     */
    private long inserttime;
    /**
     * 更新时间
     */
    private long updatetime;
    /**
     * wifi id
     */
    private int wifiId;
    /**
     * mac地址
     */
    private String wifiMac;
    /**
     * wifi名称
     */
    private String wifiName;
    /**
     * 部门id
     */
    private String deptId;
    /**
     * 用户uid
     */
    private String uid;
    /**
     * 日期
     */
    private String datetime;
    /**
     * 经纬度
     */
    private String lanLat;
    /**
     * 序号
     */
    private int rate;
    /**
     * 上下班，为0时按序号奇偶推算
     */
    private int duty;
    /**
     * 打卡设备
     */
    private String device;
    /**
     * 标志
     */
    private String msign;
    /**
     * The shown code stores, returns and parcels this value as an int after msign, without
     * interpreting it.
     */
    private int automatic;

    /**
     * Leaves every number at 0 and every string null, so duty starts at 0 and getDuty will derive
     * it from rate.
     */
    public PunchRecord(){

    }

    public String getClockinAddress() {
        return clockinAddress;
    }

    public void setClockinAddress(String clockinAddress) {
        this.clockinAddress = clockinAddress;
    }

    public long getClockinDate() {
        return clockinDate;
    }

    public void setClockinDate(long clockinDate) {
        this.clockinDate = clockinDate;
    }

    public String getClockinLngLat() {
        return clockinLngLat;
    }

    public void setClockinLngLat(String clockinLngLat) {
        this.clockinLngLat = clockinLngLat;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getInserttime() {
        return inserttime;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public int getWifiId() {
        return wifiId;
    }

    public void setWifiId(int wifiId) {
        this.wifiId = wifiId;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLanLat() {
        return lanLat;
    }

    public void setLanLat(String lanLat) {
        this.lanLat = lanLat;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * Derives duty lazily when it is 0: an odd rate gives 1 and an even rate gives 2, e.g. rate 3
     * gives 1 and rate 4 or 0 gives 2. Java's remainder keeps the sign, so rate -3 gives -1, which
     * is not 0, and also yields 1. The derived value is written back into the field, so a later
     * setRate no longer changes the result unless setDuty(0) resets it.
     */
    public int getDuty() {
        if (duty == 0) {
            duty = rate%2 != 0 ? 1 : 2;
        }
        return duty;
    }

    /**
     * Setting 0 turns the parity rule in getDuty back on for the next call.
     */
    public void setDuty(int duty) {
        this.duty = duty;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getMsign() {
        return msign;
    }

    public void setMsign(String msign) {
        this.msign = msign;
    }

    public int getAutomatic() {
        return automatic;
    }

    public void setAutomatic(int automatic) {
        this.automatic = automatic;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clockinAddress);
        dest.writeLong(this.clockinDate);
        dest.writeString(this.clockinLngLat);
        dest.writeInt(this.id);
        dest.writeLong(this.inserttime);
        dest.writeLong(this.updatetime);
        dest.writeInt(this.wifiId);
        dest.writeString(this.deptId);
        dest.writeString(this.wifiMac);
        dest.writeString(this.wifiName);
        dest.writeString(this.uid);
        dest.writeString(this.datetime);
        dest.writeString(this.lanLat);
        dest.writeInt(this.rate);
        dest.writeInt(this.duty);
        dest.writeString(this.device);
        dest.writeString(this.msign);
        dest.writeInt(this.automatic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Parcel keeps no field names,
     * so any mismatch silently shifts values into the wrong fields.
     */
    protected PunchRecord(Parcel in) {
        this.clockinAddress = in.readString();
        this.clockinDate = in.readLong();
        this.clockinLngLat = in.readString();
        this.id = in.readInt();
        this.inserttime = in.readLong();
        this.updatetime = in.readLong();
        this.wifiId = in.readInt();
        this.deptId = in.readString();
        this.wifiMac = in.readString();
        this.wifiName = in.readString();
        this.uid = in.readString();
        this.datetime = in.readString();
        this.lanLat = in.readString();
        this.rate = in.readInt();
        this.duty = in.readInt();
        this.device = in.readString();
        this.msign = in.readString();
        this.automatic = in.readInt();
    }

    /**
     * Required by the Parcelable contract and found by name when records are rebuilt;
     * PunchRecordListBean also passes it to createTypedArrayList to read its list.
     */
    public static final Parcelable.Creator<PunchRecord> CREATOR = new Parcelable.Creator<PunchRecord>() {
        @Override
        public PunchRecord createFromParcel(Parcel source) {
            return new PunchRecord(source);
        }

        @Override
        public PunchRecord[] newArray(int size) {
            return new PunchRecord[size];
        }
    };
}
