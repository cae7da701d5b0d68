/*
 * Carries a flat set of account fields (identifiers, names, contact details, school data, URLs and
 * integer flags) between Android components as a Parcelable. writeToParcel emits every field in a
 * fixed sequence, and the Parcel constructor, reached through CREATOR, consumes them in that same
 * sequence. The two methods therefore form one layout that must be changed together. Getters and
 * setters expose each field directly with no checks. On a fresh instance the strings are null, the
 * ints are 0 and result is false.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CxFanya implements Parcelable {

    private int loginId;
    private String openid5;
    private String roleid;
    private boolean result;
    private String uid;
    private String dxfid;
    private String loginUrl;
    private String nickname;
    private String openid2;
    private String openid1;
    private String openid4;
    private String openid3;
    private String email;
    private String uname;
    private int sex;
    private String tippwd;
    private String schoolname;
    private String realname;
    private String tiptitle;
    private String phone;
    private String schoolid;
    private String boundUrl;
    private String tipuname;
    private int cxid;
    private int status;


    /**
     * Gives an empty instance with every String null, every int 0 and result false, to be filled
     * through the setters.
     */
    public CxFanya() {
    }

    /**
     * A Parcel stores no field names, so each read takes the next value purely by position and
     * type. Dropping or moving one readString here without the same change in writeToParcel would
     * give each later String its neighbour's value and misalign the trailing ints. When adding a
     * field, insert the read and the write at the same position.
     */
    protected CxFanya(Parcel in) {
        loginId = in.readInt();
        openid5 = in.readString();
        roleid = in.readString();
        // The boolean travels as one byte, and any nonzero byte reads back as true, which matches
        // the 1 or 0 written by writeToParcel.
        result = in.readByte() != 0;
        uid = in.readString();
        dxfid = in.readString();
        loginUrl = in.readString();
        nickname = in.readString();
        openid2 = in.readString();
        openid1 = in.readString();
        openid4 = in.readString();
        openid3 = in.readString();
        email = in.readString();
        uname = in.readString();
        // sex is an int placed between strings, so its read must stay at exactly this position
        // relative to writeInt(this.sex).
        sex = in.readInt();
        tippwd = in.readString();
        schoolname = in.readString();
        realname = in.readString();
        tiptitle = in.readString();
        phone = in.readString();
        schoolid = in.readString();
        boundUrl = in.readString();
        tipuname = in.readString();
        cxid = in.readInt();
        status = in.readInt();
    }

    /**
     * Returns 0 because no field is a file descriptor, so the Parcel needs no special content
     * flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order defines the layout the Parcel constructor reads. loginId goes first and status
     * goes last, and every value in between keeps its declared type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.loginId);
        // writeString accepts null and readString then returns null, so unset String fields
        // survive the round trip as null.
        dest.writeString(this.openid5);
        dest.writeString(this.roleid);
        // Stores result as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.result ? 1 : 0));
        dest.writeString(this.uid);
        dest.writeString(this.dxfid);
        dest.writeString(this.loginUrl);
        dest.writeString(this.nickname);
        dest.writeString(this.openid2);
        dest.writeString(this.openid1);
        dest.writeString(this.openid4);
        dest.writeString(this.openid3);
        dest.writeString(this.email);
        dest.writeString(this.uname);
        dest.writeInt(this.sex);
        dest.writeString(this.tippwd);
        dest.writeString(this.schoolname);
        dest.writeString(this.realname);
        dest.writeString(this.tiptitle);
        dest.writeString(this.phone);
        dest.writeString(this.schoolid);
        dest.writeString(this.boundUrl);
        dest.writeString(this.tipuname);
        dest.writeInt(this.cxid);
        dest.writeInt(this.status);
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling.
     * createFromParcel delegates to the Parcel constructor, and newArray supplies correctly typed
     * arrays when arrays or lists of this class are read.
     */
    public static final Creator<CxFanya> CREATOR = new Creator<CxFanya>() {
        @Override
        public CxFanya createFromParcel(Parcel in) {
            return new CxFanya(in);
        }

        @Override
        public CxFanya[] newArray(int size) {
            return new CxFanya[size];
        }
    };

    /**
     * The accessors from here on read and assign fields directly with no validation. A null passed
     * to any String setter is stored, and writeToParcel later writes it as null.
     */
    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public String getOpenid5() {
        return openid5;
    }

    public void setOpenid5(String openid5) {
        this.openid5 = openid5;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDxfid() {
        return dxfid;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOpenid2() {
        return openid2;
    }

    public void setOpenid2(String openid2) {
        this.openid2 = openid2;
    }

    public String getOpenid1() {
        return openid1;
    }

    public void setOpenid1(String openid1) {
        this.openid1 = openid1;
    }

    public String getOpenid4() {
        return openid4;
    }

    public void setOpenid4(String openid4) {
        this.openid4 = openid4;
    }

    public String getOpenid3() {
        return openid3;
    }

    public void setOpenid3(String openid3) {
        this.openid3 = openid3;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getTippwd() {
        return tippwd;
    }

    public void setTippwd(String tippwd) {
        this.tippwd = tippwd;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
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

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    public String getBoundUrl() {
        return boundUrl;
    }

    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public String getTipuname() {
        return tipuname;
    }

    public void setTipuname(String tipuname) {
        this.tipuname = tipuname;
    }

    public int getCxid() {
        return cxid;
    }

    public void setCxid(int cxid) {
        this.cxid = cxid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
