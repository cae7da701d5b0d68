/*
 * A Parcelable holder of twelve string fields with plain getters and setters, so a card can travel
 * in an Intent extra. WiFiPunchMainActivity reads it under WifiPunchUtil.WIFI_CARD_EXTRA and uses
 * its title, deptId, uid and clockinDate. writeToParcel and the Parcel constructor walk the fields
 * in the same fixed order. A Parcel carries no field names, so a field added, removed or moved
 * must change in both, or every later field is read into the wrong slot.
 */
package com.elnoren.mobile.wifi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Wi-Fi punch record card carried in an attachment ("att_ClockIn"): whose record, for
 * which day and unit, and the signed link to it.
 */
public class AttWifiCard implements Parcelable {

    /**
     * Shown as the screen title when the card opens the punch clock.
     */
    private String title;
    private String subjectTitle;
    private String subjectContent;
    /**
     * Used instead of today's date when the card's records are listed.
     */
    private String clockinDate;
    /**
     * Not read in the record query, which always signs the current hour instead.
     */
    private String datetime;
    /**
     * Replaces the account's fid in the record query.
     */
    private String deptId;
    /**
     * Replaces the account's puid in the record query.
     */
    private String uid;
    private String user;
    private String iconUrl;
    private String url;
    private String sign;
    private String md5key;

    /**
     * Leaves every field null until the setters fill it.
     */
    public AttWifiCard() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    public String getSubjectContent() {
        return subjectContent;
    }

    public void setSubjectContent(String subjectContent) {
        this.subjectContent = subjectContent;
    }

    public String getClockinDate() {
        return clockinDate;
    }

    public void setClockinDate(String clockinDate) {
        this.clockinDate = clockinDate;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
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

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMd5key() {
        return md5key;
    }

    public void setMd5key(String md5key) {
        this.md5key = md5key;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives null back, so unset fields survive the
        // round trip.
        dest.writeString(title);
        dest.writeString(subjectTitle);
        dest.writeString(subjectContent);
        dest.writeString(clockinDate);
        dest.writeString(datetime);
        dest.writeString(deptId);
        dest.writeString(uid);
        dest.writeString(user);
        dest.writeString(iconUrl);
        dest.writeString(url);
        dest.writeString(sign);
        dest.writeString(md5key);
    }

    /**
     * Reads back in the exact order writeToParcel wrote.
     */
    protected AttWifiCard(Parcel in) {
        title = in.readString();
        subjectTitle = in.readString();
        subjectContent = in.readString();
        clockinDate = in.readString();
        datetime = in.readString();
        deptId = in.readString();
        uid = in.readString();
        user = in.readString();
        iconUrl = in.readString();
        url = in.readString();
        sign = in.readString();
        md5key = in.readString();
    }

    /**
     * Android finds this public static field named CREATOR to rebuild cards from a Parcel.
     */
    public static final Creator<AttWifiCard> CREATOR = new Creator<AttWifiCard>() {
        @Override
        public AttWifiCard createFromParcel(Parcel source) {
            return new AttWifiCard(source);
        }

        @Override
        public AttWifiCard[] newArray(int size) {
            // Lets the framework build typed arrays of cards.
            return new AttWifiCard[size];
        }
    };
}
