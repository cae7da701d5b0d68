/*
 * Parcelable holder for an account record. It keeps display names, picture strings (headpic,
 * minheadpic), identifiers, contact data, school and department, plus a nested UnableEditInfo.
 * writeToParcel lays out the scalar fields in a fixed sequence and ends with the nested object.
 * The Parcel constructor, reached through CREATOR, reads them back in the same sequence, so both
 * methods must change together. Getters and setters pass values through unchanged.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CxOpac implements Parcelable {

    private String showName;
    private int loginId;
    private String uname;
    private String minheadpic;
    private String tippwd;
    private String headpic;
    private int userid;
    private int result;
    private String uid;
    private String tiptitle;
    private String phone;
    private String loginUrl;
    private String displayname;
    private int schoolId;
    private String boundUrl;
    private String department;
    private String schoolName;
    private String tipuname;
    private String email;
    /**
     * This nested object may be null, because writeParcelable and readParcelable both carry a null
     * reference through the Parcel.
     */
    private UnableEditInfo unableEditInfo;

    /**
     * Creates an empty record with null strings, zero ints and no nested UnableEditInfo.
     */
    public CxOpac() {
    }

    /**
     * Each read must match the type and position of the corresponding write in writeToParcel.
     * Reading an int where a String was written shifts every later field and leaves them with
     * wrong values.
     */
    protected CxOpac(Parcel in) {
        showName = in.readString();
        loginId = in.readInt();
        uname = in.readString();
        minheadpic = in.readString();
        tippwd = in.readString();
        headpic = in.readString();
        userid = in.readInt();
        // result is an int in this class and is read with readInt, unlike the byte-encoded boolean
        // of the same name in CxFanya.
        result = in.readInt();
        uid = in.readString();
        tiptitle = in.readString();
        phone = in.readString();
        loginUrl = in.readString();
        displayname = in.readString();
        schoolId = in.readInt();
        boundUrl = in.readString();
        department = in.readString();
        schoolName = in.readString();
        tipuname = in.readString();
        email = in.readString();
        // Passing UnableEditInfo's class loader lets the Parcel resolve the class name that
        // writeParcelable recorded. With a loader that cannot see the class, unparcelling fails.
        unableEditInfo = in.readParcelable(UnableEditInfo.class.getClassLoader());
    }

    /**
     * Returns 0 because nothing here, including the nested object, writes a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The nested object is written last, after all scalar fields, to match the final read in the
     * constructor. writeParcelable records the class name before the object's own ints and
     * forwards flags to it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.showName);
        dest.writeInt(this.loginId);
        dest.writeString(this.uname);
        dest.writeString(this.minheadpic);
        dest.writeString(this.tippwd);
        dest.writeString(this.headpic);
        dest.writeInt(this.userid);
        dest.writeInt(this.result);
        dest.writeString(this.uid);
        dest.writeString(this.tiptitle);
        dest.writeString(this.phone);
        dest.writeString(this.loginUrl);
        dest.writeString(this.displayname);
        dest.writeInt(this.schoolId);
        dest.writeString(this.boundUrl);
        dest.writeString(this.department);
        dest.writeString(this.schoolName);
        dest.writeString(this.tipuname);
        dest.writeString(this.email);
        dest.writeParcelable(this.unableEditInfo, flags);
    }

    /**
     * Found by name when unparcelling. createFromParcel delegates to the Parcel constructor, and
     * newArray builds typed arrays.
     */
    public static final Creator<CxOpac> CREATOR = new Creator<CxOpac>() {
        @Override
        public CxOpac createFromParcel(Parcel in) {
            return new CxOpac(in);
        }

        @Override
        public CxOpac[] newArray(int size) {
            return new CxOpac[size];
        }
    };

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getMinheadpic() {
        return minheadpic;
    }

    public void setMinheadpic(String minheadpic) {
        this.minheadpic = minheadpic;
    }

    public String getTippwd() {
        return tippwd;
    }

    public void setTippwd(String tippwd) {
        this.tippwd = tippwd;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTiptitle() {
        return tiptitle;
    }

    public void setTiptitle(String tiptitle) {
        this.tiptitle = tiptitle;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getBoundUrl() {
        return boundUrl;
    }

    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getTipuname() {
        return tipuname;
    }

    public void setTipuname(String tipuname) {
        this.tipuname = tipuname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the stored object itself, so changes made through it appear in this record and in
     * the next writeToParcel.
     */
    public UnableEditInfo getUnableEditInfo() {
        return unableEditInfo;
    }

    public void setUnableEditInfo(UnableEditInfo unableEditInfo) {
        this.unableEditInfo = unableEditInfo;
    }
}
